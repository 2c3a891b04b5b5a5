package app.vpn.tunnel2;

import app.vpn.tunnel2.model.TunnelConfig;
import app.vpn.tunnel2.util.TunnelExecutor;

import kotlin.jvm.internal.Intrinsics;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.model.TunnelManager;
import com.wireguard.android.util.ObservableKeyedArrayList;

import java.util.ArrayList;

import java9.util.concurrent.CompletableFuture;

/**
 * Stateless and shared through INSTANCE; each call removes every tunnel in the given list.
 */
public final class TunnelsChangedHandler<T> implements java9.util.function.Consumer {
    public static final TunnelsChangedHandler INSTANCE = new TunnelsChangedHandler<>();

    @Override
    public void accept(Object tunnels) {
        ObservableKeyedArrayList observableKeyedArrayList = (ObservableKeyedArrayList) tunnels;
        // A null list is reported under "tunnels1" and stops with NullPointerException.
        if (observableKeyedArrayList == null) {
            Intrinsics.checkNotNullParameter(null, "tunnels1");
            throw null;
        }
        for (TunnelConfig tunnelConfig : new ArrayList<TunnelConfig>(observableKeyedArrayList)) {
            TunnelManager tunnelManager = tunnelConfig.manager;
            Tunnel.State state = tunnelConfig.state;
            // The comparison with tunnelManager.lastUsed and the state are captured before
            // setLastUsed(null) and the removal run, then handed to removeOnError(...) when the
            // removal completes.
            boolean wasLastUsed = tunnelConfig == tunnelManager.lastUsed;
            if (wasLastUsed) {
                tunnelManager.setLastUsed(null);
            }
            // tunnels.remove runs on the calling thread, before the removal task is queued.
            tunnelManager.tunnels.remove(tunnelConfig);
            TunnelExecutor tunnelExecutor = tunnelManager.backend.tunnelExecutor;
            TunnelExecutor.Task removeTask = () -> tunnelManager.setState(state, (app.vpn.tunnel2.model.TunnelEntry) tunnelConfig);
            CompletableFuture future = new CompletableFuture<>();
            // The removal runs on the executor, and runTask is given future; removeOnError then
            // gets its result or error.
            tunnelExecutor.executor.execute(() -> tunnelExecutor.runTask(removeTask, future));
            future.whenComplete((java9.util.function.BiConsumer<Void, Throwable>) (result, error) -> tunnelManager.removeOnError((app.vpn.tunnel2.model.TunnelEntry) tunnelConfig, wasLastUsed, result, error));
        }
    }

    @Override
    public java9.util.function.Consumer andThen(java9.util.function.Consumer f1) {
        return java9.util.function.Consumer.super.andThen(f1);
    }
}
