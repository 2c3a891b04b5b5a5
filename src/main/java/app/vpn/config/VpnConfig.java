package app.vpn.config;

/**
 * What the VPN engine reports back while a connection is set up (GlobalStateManager implements it).
 */
public interface VpnConfig {
    /**
     * The daemon asked for the user's credentials.
     */
    void setAuthenticating();
}
