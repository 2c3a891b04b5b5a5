package app.vpn.tunnel2.model;

import com.wireguard.config.Config;

import java9.util.function.Function;

/**
 * Stores a loaded or saved config on its tunnel.
 */
public final class GetConfigCallback implements Function<Config, Config> {
    public final TunnelConfig tunnel;

    public GetConfigCallback(final TunnelConfig tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public Config apply(final Config config) {
        return tunnel.onConfigChanged(config);
    }
}
