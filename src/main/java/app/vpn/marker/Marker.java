package app.vpn.marker;

import app.database.model.WireGuardVpnEvent;

/**
 * Where the WireGuard tunnel writes its connection log events.
 */
public interface Marker {
    void log(WireGuardVpnEvent wireGuardVpnEvent);
}
