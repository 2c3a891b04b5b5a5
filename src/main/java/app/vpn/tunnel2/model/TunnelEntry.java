/*
 * A tunnel type that adds nothing of its own: its constructor passes manager, name, config and
 * state unchanged to TunnelConfig.
 */
package app.vpn.tunnel2.model;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.model.TunnelManager;
import com.wireguard.config.Config;

/**
 * The name TunnelManager creates its tunnels under.
 */
public class TunnelEntry extends TunnelConfig {
    public TunnelEntry(final TunnelManager manager, final String name, final Config config, final Tunnel.State state) {
        super(manager, name, config, state);
    }
}
