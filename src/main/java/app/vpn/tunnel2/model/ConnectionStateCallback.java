/*
 * Stores statistics fetched from the backend on their tunnel and hands them back unchanged, so it
 * can be chained in a CompletionStage.
 */
package app.vpn.tunnel2.model;

import com.wireguard.android.backend.Statistics;

import java9.util.function.Function;

/**
 * Stores freshly fetched statistics on their tunnel.
 */
public final class ConnectionStateCallback implements Function<Statistics, Statistics> {
    public final TunnelConfig tunnel;

    public ConnectionStateCallback(final TunnelConfig tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public Statistics apply(final Statistics statistics) {
        return tunnel.onStatisticsChanged(statistics);
    }
}
