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
public final class TunnelsChangedHandler<T> implements a0.a.a0.f {
    public static final TunnelsChangedHandler INSTANCE = new TunnelsChangedHandler<>();

    @Override
    public void accept(Object obj) {
        ObservableKeyedArrayList observableKeyedArrayList = (ObservableKeyedArrayList) obj;
        // A null list is reported under "tunnels1" and stops with NullPointerException.
        if (observableKeyedArrayList == null) {
            Intrinsics.checkNotNullParameter(null, "tunnels1");
            throw null;
        }
        for (TunnelConfig tunnelConfig : (ArrayList<TunnelConfig>) observableKeyedArrayList) {
            TunnelManager tunnelManager = tunnelConfig.manager;
            Tunnel.State state = tunnelConfig.state;
            // The comparison with tunnelManager.g and the state are captured before x(null) and
            // the removal run, then handed to g(...) when the removal completes.
            boolean wasLastUsed = tunnelConfig == tunnelManager.g;
            if (wasLastUsed) {
                tunnelManager.x((TunnelConfig) null);
            }
            // e.d runs on the calling thread, before the removal task is queued.
            tunnelManager.e.d(tunnelConfig);
            TunnelExecutor tunnelExecutor = tunnelManager.c.b;
            TunnelExecutor.Task removeTask = () -> tunnelManager.f(state, tunnelConfig);
            CompletableFuture future = new CompletableFuture<>();
            // The removal runs on the executor, and runTask is given future; g then gets its
            // result or error.
            tunnelExecutor.executor.execute(() -> tunnelExecutor.runTask(removeTask, future));
            future.I(null, (a0.a.a0.b<Void, Throwable>) (result, error) -> tunnelManager.g(tunnelConfig, wasLastUsed, result, error));
        }
    }

    @Override
    public a0.a.a0.f i(a0.a.a0.f f1) {
        return a0.a.a0.e.a(this, f1);
    }
}
