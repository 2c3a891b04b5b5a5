/*
 * Exposes one int id constant, open_vpn_config_frame, set once in a static initializer.
 */
package app.vpn;

public final class VpnConfigIds {
    public static final int open_vpn_config_frame;

    static {
        open_vpn_config_frame = 2131886084;
    }
}
