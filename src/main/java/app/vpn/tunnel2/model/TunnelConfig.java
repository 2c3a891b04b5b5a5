package app.vpn.tunnel2.model;

import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.model.TunnelManager;
import com.wireguard.android.util.Keyed;
import com.wireguard.config.Config;

import java9.util.concurrent.CompletionStage;

/**
 * A WireGuard tunnel as its manager keeps it: its name, config, last known state and statistics.
 * The backend reports state changes through onStateChange.
 */
public class TunnelConfig implements Tunnel, Keyed<String> {
    public final TunnelManager manager;
    public final String name;
    public volatile Config config;
    public volatile Tunnel.State state;
    public volatile Statistics statistics;

    public TunnelConfig(final TunnelManager manager, final String name, final Config config, final Tunnel.State state) {
        this.manager = manager;
        this.name = name;
        this.config = config;
        this.state = state;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getKey() {
        return name;
    }

    public Config getConfig() {
        return config;
    }

    @Override
    public void onStateChange(final Tunnel.State newState) {
        updateState(newState);
    }

    public Tunnel.State updateState(final Tunnel.State newState) {
        state = newState;
        if (newState != Tunnel.State.UP) {
            statistics = null;
        }
        return newState;
    }

    public Config onConfigChanged(final Config newConfig) {
        config = newConfig;
        return newConfig;
    }

    public Statistics onStatisticsChanged(final Statistics newStatistics) {
        statistics = newStatistics;
        return newStatistics;
    }

    /**
     * Asks the manager to bring the tunnel to the given state; the stage completes with the state
     * the tunnel reached.
     */
    public CompletionStage<Tunnel.State> awaitState(final Tunnel.State target) {
        return manager.changeState((TunnelEntry) this, target);
    }
}
