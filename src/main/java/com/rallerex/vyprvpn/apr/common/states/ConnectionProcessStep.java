package com.rallerex.vyprvpn.apr.common.states;

/**
 * Steps of the connection process.
 */
public enum ConnectionProcessStep {
    /**
     * No step
     */
    NONE,
    /**
     * Initializing the connection
     */
    INITIALIZING,
    /**
     * Authenticating the connection
     */
    AUTHENTICATING,
    /**
     * Configuring the connection
     */
    CONFIGURING
}
