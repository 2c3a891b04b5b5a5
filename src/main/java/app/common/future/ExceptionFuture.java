/*
 * AccountManagerFuture that never yields a result: both getResult forms and cancel rethrow the
 * stored exception, while isDone reports false and isCancelled true.
 */
package app.common.future;

import android.accounts.AccountManagerFuture;

import java.util.concurrent.TimeUnit;

public final class ExceptionFuture implements AccountManagerFuture {
    public final Exception exception;

    public Object getResult(final long timeout, final TimeUnit unit) {
        throw sneakyThrow(this.exception);
    }

    public Object getResult() {
        throw sneakyThrow(this.exception);
    }

    public boolean isDone() {
        return false;
    }

    public boolean isCancelled() {
        return true;
    }

    public boolean cancel(final boolean mayInterruptIfRunning) {
        throw sneakyThrow(this.exception);
    }

    public ExceptionFuture(final Exception exception) {
        this.exception = exception;
    }

    // throws the stored exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is erased, so the original exception is thrown unchanged, checked or not; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
