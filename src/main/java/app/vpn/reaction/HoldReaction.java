/*
 * Answers the daemon's hold notice, but only a body starting with "Waiting for hold release"
 * triggers replies on the daemon channel writer. When the controller is not revoked, it announces
 * the daemon start, then releases the hold, asks for byte counts with interval 1 and turns on
 * state notifications. When revoked, it only releases the hold, and only if a reconnect has been
 * counted. A failed write is logged and reported as a communication error.
 */
package app.vpn.reaction;

import android.text.TextUtils;

import app.vpn.control.VpnController;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.IOException;

import timber.log.Timber;

public class HoldReaction extends Reaction {


    public HoldReaction(VpnController daemon, String message) {
        super(daemon, message);
    }

    @Override
    public void react() {
        if (!TextUtils.isEmpty(message)) {
            if (message.startsWith("Waiting for hold release")) {
                try {
                    if (!daemon.revoked) {
                        daemon.notifyListeners(VpnControllerEventListener.VpnEvent.OK_OPENVPN_DEMON_START, null,  null);

                        // Each command ends with a newline and is flushed before the next one, so
                        // the daemon reads them one at a time and in this order.
                        daemon.channel.writer.write("hold release\n");
                        daemon.channel.writer.flush();

                        daemon.channel.writer.write("bytecount 1\n");
                        daemon.channel.writer.flush();

                        daemon.channel.writer.write("state on\n");
                        daemon.channel.writer.flush();

                    } else if (daemon.reconnectCount > 0) {
                        daemon.channel.writer.write("hold release\n");
                        daemon.channel.writer.flush();
                    }
                } catch (IOException e) {
                    Timber.e(e);
                    daemon.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                            new String[]{"IOException from reactHold"},
                            new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR,
                                    "Error replying for HOLD in openvpn",
                                    "ReactionHold",
                                    e.toString(),
                                    e.getMessage()));
                }
            }
        }
    }
}
