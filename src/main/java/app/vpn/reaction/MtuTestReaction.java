/*
 * Logs a completed empirical MTU test line and passes the whole line, unparsed, to listeners as
 * the single argument of an MTU_TEST_COMPLETE event.
 */
package app.vpn.reaction;

import app.vpn.control.VpnController;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;

import timber.log.Timber;

public class MtuTestReaction extends Reaction {


    public MtuTestReaction(VpnController daemon, String message) {
        super(daemon, message);
    }

    @Override
    public void react() {
        Timber.tag("ReactionMtuTest").d(message);
        daemon.notifyListeners(VpnControllerEventListener.VpnEvent.MTU_TEST_COMPLETE,
                new String[]{message},
                null);
    }
}
