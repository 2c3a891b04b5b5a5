/*
 * Acts only on the exact line "hold release succeeded". If the controller is not revoked it
 * reports OK_OPENVPN_DEMON_INIT. If it is revoked, it reports OK_STATE_RECONNECT only when
 * reconnectCount is above zero, and otherwise sends nothing.
 */
package app.vpn.reaction;

import app.vpn.control.VpnController;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;

public class HoldReleaseReaction extends Reaction
{
    public HoldReleaseReaction(VpnController daemon, String message)
    {
        super(daemon, message);
    }

    @Override
    public void react()
    {
        if ("hold release succeeded".equals(message))
        {
            if (!daemon.revoked)
            {
                daemon.notifyListeners(VpnControllerEventListener.VpnEvent.OK_OPENVPN_DEMON_INIT, null, null);
            }
            else
            {
                boolean isReconnecting = daemon.reconnectCount > 0;
                if (isReconnecting)
                {
                    daemon.notifyListeners(VpnControllerEventListener.VpnEvent.OK_STATE_RECONNECT, null, null);
                }
            }
        }
    }
}
