/*
 * Turns daemon state lines into controller events. The line is split on commas, and the second
 * field names the state. Each known state maps to one event, and CONNECTED carries the server
 * address. RECONNECTING is split by its third field into either a TLS error, sent with a snapshot
 * of the log, or a generic disconnect. Lines with fewer than two fields, or with an unknown state,
 * send nothing.
 */
package app.vpn.reaction;

import app.vpn.control.VpnController;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

public class StateReaction extends Reaction
{
    public StateReaction(VpnController daemon, String message)
    {
        super(daemon, message);
    }

    @Override
    public void react()
    {
        String[] array = message.split(",");
        if (array.length > 1)
        {
            // For "0,RECONNECTING,tls-error" the state is "RECONNECTING" and array[2] is
            // "tls-error", which leads to ERR_TLS.
            String stateStr = array[1];
            VpnControllerEventListener.VpnEvent eventType = null;
            Object[] args = null;
            DebugMessage debugMessage = null;
            if ("RESOLVE".equals(stateStr))
            {
                eventType = VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_RESOLVE;
            }
            else if ("WAIT".equals(stateStr))
            {
                eventType = VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_WAIT;
            }
            else if ("AUTH".equals(stateStr))
            {
                eventType = VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_AUTH;
            }
            else if ("GET_CONFIG".equals(stateStr))
            {
                eventType = VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_GET_CONFIG;
            }
            else if ("ASSIGN_IP".equals(stateStr))
            {
                eventType = VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_ASSIGN_IP;
            }
            else if ("CONNECTED".equals(stateStr))
            {
                eventType = VpnControllerEventListener.VpnEvent.OK_STATE_CONNECTED;
                // args stays null for every state except CONNECTED and RECONNECTING.
                args = new Object[]{daemon.serverAddress};
            }
            else if ("RECONNECTING".equals(stateStr))
            {
                // The length check keeps a two-field RECONNECTING line from reading past the
                // array, so that line falls to ERR_DISCONNECTED instead.
                if (array.length > 2 && "tls-error".equals(array[2]))
                {
                    eventType = VpnControllerEventListener.VpnEvent.ERR_TLS;
                    // Waits up to about two seconds for the tls-error line to show up in the log.

                    String log = daemon.logBuffer != null ? daemon.logBuffer.buffer.toString() : "";
                    int count = 0;
                    // This polls 20 times, 100 ms apart. An interrupt ends the wait early and keeps
                    // the thread's interrupt status, and the log as it stands is sent either way.
                    while (!log.contains("tls-error") && count < 20)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            break;
                        }
                        count++;
                        log = daemon.logBuffer != null ? daemon.logBuffer.buffer.toString() : "";
                    }

                    // The whole log text goes out with the state line, whether or not the
                    // tls-error line turned up.
                    args = new Object[]{message, log};
                }
                else
                {
                    eventType = VpnControllerEventListener.VpnEvent.ERR_DISCONNECTED;
                    args = new Object[]{"Non-specific STATE_RECONNECTING error", message};
                    // Only this case attaches a DebugMessage; every other event is sent with a
                    // null one.
                    debugMessage = new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Received unexpected RECONNECTING, State: " + stateStr + " Body: " + message, "ReactionState", "", "");
                }
            }
            else if ("EXITING".equals(stateStr))
            {
                eventType = VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_EXITING;
            }

            if (eventType != null)
            {
                daemon.notifyListeners(eventType, args, debugMessage);
            }
        }
    }
}
