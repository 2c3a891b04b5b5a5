/*
 * Turns a byte count body of the form "in,out" into an OK_BYTECOUNT_UPDATE event that carries the
 * two values as longs. A field that is not a number is logged and reported to listeners as a
 * daemon communication error, with a DebugMessage attached.
 */
package app.vpn.reaction;

import app.vpn.control.VpnController;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import timber.log.Timber;

public class ByteCountReaction extends Reaction {
    public ByteCountReaction(VpnController daemon, String message) {
        super(daemon, message);
    }

    @Override
    public void react() {
        String[] values = message.split(",");
        // A body with no comma is ignored, and fields after the second are dropped, so
        // "1024,2048,7" sends in=1024 and out=2048.
        if (values.length > 1) {
            try {
                long in = Long.parseLong(values[0]);
                long out = Long.parseLong(values[1]);
                daemon.notifyListeners(
                        VpnControllerEventListener.VpnEvent.OK_BYTECOUNT_UPDATE,
                        new Object[]{in, out},
                        null);
            } catch (NumberFormatException ex) {
                Timber.e(ex);
                // The raw message goes along so that listeners can see which text failed to parse.
                Object[] eventArgs = {"NumberFormatException during daemon message parse", message};
                DebugMessage debugMessage = new DebugMessage(
                        DebugMessage.Message.OPENVPN_CONNECTION_ERROR,
                        "read interrupted",
                        "ReactionByteCount",
                        "NumberFormatException",
                        ex.getMessage() != null ? ex.getMessage() : "");
                daemon.notifyListeners(
                        VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                        eventArgs,
                        debugMessage);
            }
        }
    }
}
