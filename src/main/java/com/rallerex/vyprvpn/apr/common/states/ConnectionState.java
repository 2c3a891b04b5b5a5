package com.rallerex.vyprvpn.apr.common.states;

/**
 * Connection states
 */
public enum ConnectionState {
    /**
     * Disconnected state. No connection is ongoing.
     */
    DISCONNECTED,
    /**
     * Manual connecting state. A connection is currently being established.
     */
    MANUAL_CONNECTING,
    /**
     * Add new states at the end so the ordinals of existing constants stay unchanged.
     */
    RECONNECT_CONNECTING,
    TRIGGER_CONNECTING,
    CONNECTED,
    TRIGGER_CONNECTED,
    DISCONNECTING,
    PERMISSION_PENDING,
    PERMISSION_PENDING_KS,
    KS_ACTIVE,
    PERMISSION_PENDING_CB,
    CB_ACTIVE,
    CONNECTING,
    RESOLVING,
    AUTHENTICATING,
    CONFIGURING,
    ASSIGNING_IP;

    /**
     * Whether a per-app trigger may start a connection: nothing but the local blocking VPN runs.
     */
    public boolean allowsAutoConnect() {
        return this == DISCONNECTED || this == KS_ACTIVE || this == CB_ACTIVE;
    }
}
