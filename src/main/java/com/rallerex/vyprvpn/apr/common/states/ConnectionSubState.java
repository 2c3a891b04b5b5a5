package com.rallerex.vyprvpn.apr.common.states;

/**
 * Sub states for ConnectionState
 */
public enum ConnectionSubState {
    /**
     * Disconnected after a failure.
     */
    DISCONNECTED_FAILED,
    /**
     * Connected again after a reconnect
     */
    RECONNECT_CONNECTED,
    /**
     * No sub-state
     */
    NONE
}
