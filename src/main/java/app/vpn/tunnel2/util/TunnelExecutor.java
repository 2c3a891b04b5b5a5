package app.vpn.tunnel2.util;

import android.os.Handler;

import java.util.concurrent.Executor;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

/**
 * Runs tunnel work on a background executor and completes the returned stages on the handler's
 * thread (the main thread), in the order the work finishes.
 */
public final class TunnelExecutor {
    public final Executor executor;
    public final Handler handler;

    public TunnelExecutor(final Executor executor, final Handler handler) {
        this.executor = executor;
        this.handler = handler;
    }

    public interface Task {
        void run() throws Throwable;
    }

    public interface Supplier<T> {
        T get() throws Throwable;
    }

    /**
     * Runs the task here and completes the future with null, or with the task's error.
     */
    public void runTask(final Task task, final CompletableFuture<Void> future) {
        try {
            task.run();
            handler.post(() -> future.complete(null));
        } catch (final Throwable t) {
            handler.post(() -> future.completeExceptionally(t));
        }
    }

    public <T> CompletionStage<T> supplyAsync(final Supplier<T> supplier) {
        final CompletableFuture<T> future = new CompletableFuture<>();
        executor.execute(() -> {
            try {
                final T result = supplier.get();
                handler.post(() -> future.complete(result));
            } catch (final Throwable t) {
                handler.post(() -> future.completeExceptionally(t));
            }
        });
        return future;
    }
}
