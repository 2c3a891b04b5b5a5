/*
 * Callback that receives OpenVpnLogEvent entries built from daemon output lines.
 */
package openvpn.log;

public interface OpenVpnLogListener {
    void onLogEvent(OpenVpnLogEvent logEvent);
}
