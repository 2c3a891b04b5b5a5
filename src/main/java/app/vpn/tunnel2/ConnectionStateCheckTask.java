/*
 * A TimerTask that, on each run, obtains the tunnel's statistics and passes them with any error to
 * StatisticsHandler, which reports bytes or a failure.
 */
package app.vpn.tunnel2;

import android.os.SystemClock;

import com.wireguard.android.backend.Statistics;
import app.vpn.tunnel2.model.ConnectionStateCallback;
import app.vpn.tunnel2.model.TunnelConfig;

import com.wireguard.android.model.TunnelManager;

import java.util.TimerTask;

import java9.util.concurrent.CompletableFuture;

public final class ConnectionStateCheckTask extends TimerTask {
    public final WireGuardManager manager;
    public final TunnelConfig tunnel;

    public ConnectionStateCheckTask(WireGuardManager wireGuardManager, TunnelConfig tunnelConfig) {
        this.manager = wireGuardManager;
        this.tunnel = tunnelConfig;
    }

    @Override
    public void run() {
        timber.log.Timber.d("WireGuard connection state check. WGCSC");
        Statistics statistics = this.tunnel.statistics;
        java9.util.concurrent.CompletionStage statisticsStage;
        // statistics taken at most 900 ms ago are reused instead of being fetched again
        if (statistics != null && !statistics.isStale()) {
            // With an already completed stage, handle runs StatisticsHandler right away on this
            // timer thread.
            statisticsStage = CompletableFuture.completedFuture(this.tunnel.statistics);
        } else {
            TunnelManager tunnelManager = this.tunnel.manager;
            TunnelConfig tunnelConfig = this.tunnel;
            // Otherwise the fetch runs on the backend's tunnel executor and its result goes
            // through ConnectionStateCallback for this tunnel, so StatisticsHandler may run later,
            // on another thread.
            java9.util.concurrent.CompletionStage fetchStage = tunnelManager.backend.tunnelExecutor.supplyAsync(() -> tunnelManager.getStatistics((app.vpn.tunnel2.model.TunnelEntry) tunnelConfig));
            statisticsStage = ((CompletableFuture) fetchStage).thenApply(new ConnectionStateCallback(tunnelConfig));
        }
        // handle is used rather than thenAccept so that a failed fetch still reaches the handler,
        // with null statistics and the error.
        statisticsStage.handle(new StatisticsHandler<>(this.manager, this.tunnel));
    }
}
