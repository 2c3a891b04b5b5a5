/*
 * Contract for WireGuard VPN events: store one event or read them back.
 */
package app.database.dao;

import app.database.model.WireGuardVpnEvent;

import java.util.List;

public interface WireGuardEventDao {

    List<WireGuardVpnEvent> getAll();

    void insert(WireGuardVpnEvent wireGuardVpnEvent);
}
