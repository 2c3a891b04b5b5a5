/*
 * Answers the daemon's credential prompts and reports its verification failures. A line starting
 * with "Need" goes to sendCredentials, which writes username and password commands through the
 * controller. A line starting with "Verification Failed" becomes an ERR_OPENVPN_AUTHENTICATION
 * event when the quoted label is Auth or Private Key. Any other line or label is ignored.
 */
package app.vpn.reaction;

import app.vpn.control.VpnController;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.IOException;

public class PasswordReaction extends Reaction
{
    public PasswordReaction(VpnController daemon, String message)
    {
        super(daemon, message);
    }

    @Override
    public void react()
    {
        if (message.startsWith("Need"))
        {
            try
            {
                // substring(4) drops the word "Need", so for "Need 'Auth' username/password"
                // sendCredentials gets "'Auth' username/password".
                sendCredentials(message.substring(4).trim());
            }
            catch (IOException e)
            {
                timber.log.Timber.e(e);
                String exceptionMessage = e.getMessage();
                if (exceptionMessage == null) {
                    exceptionMessage = "";
                }
                daemon.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                        new Object[]{"IOexception while responding to auth need ", message},
                        new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Failed to react password",
                                "ReactionPassword", e.toString(), exceptionMessage));
            }
        }
        else if (message.startsWith("Verification Failed"))
        {
            // "Verification Failed" is 19 characters long, so only the text after it is kept. For
            // example, "Verification Failed: 'Auth'" gives ": 'Auth'", which splits on the quote
            // into ": " and "Auth".
            String errorMessage = message.substring(19).trim();
            VpnControllerEventListener.VpnEvent event = VpnControllerEventListener.VpnEvent.ERR_OPENVPN_AUTHENTICATION;
            timber.log.Timber.d("NullSiteInvestigation: OpenVPN Auth Failure: %s", errorMessage);
            String[] array = errorMessage.split("'");
            if (array.length > 1)
            {
                String failureStatement = array[1].trim();
                if ("Auth".equals(failureStatement))
                {
                    DebugMessage debugMessage = new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Authentication failed", "ReactionPassword", "", "Body: "+message);
                    daemon.notifyListeners(event, null, debugMessage);
                }
                else if ("Private Key".equals(failureStatement))
                {
                    DebugMessage debugMessage = new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Authentication failed", "ReactionPassword", "", "For private key, Body: "+message);
                    daemon.notifyListeners(event, null, debugMessage);
                }
            }
        }
    }

    public final void sendCredentials(String message) throws IOException
    {
        // Splitting "'Auth' username/password" on the quote gives "", "Auth" and "
        // username/password", so the label is at index 1 and the requested fields are at index 2.
        // Fewer than three parts sends nothing.
        String[] array = message.split("'");
        if (array.length > 2)
        {
            String failureStatement = array[1].trim();
            if ("Auth".equals(failureStatement))
            {
                String authType = array[2].trim();
                // The config is marked as authenticating before any credential is written.
                daemon.vpnConfig.setAuthenticating();
                // Fields are answered in the order the daemon lists them, for example username
                // first and then password.
                for (String authMethod : authType.split("/"))
                {
                    if ("username".equals(authMethod))
                    {
                        String userdName = daemon.notification == null ? "" : daemon.notification.message;
                        // Escape backslashes first and drop line breaks so the quoted value stays one argument
                        userdName = userdName.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "");
                        daemon.writeCommand("username 'Auth' " + "\"" + userdName + "\"" + "\n");
                    }
                    if ("password".equals(authMethod))
                    {
                        String password = daemon.notification == null ? "" : daemon.notification.channelId;
                        // Escape backslashes first so the quoted value stays intact
                        password = password.replace("\\", "\\\\").replace("\"", "\\\"");
                        daemon.writeCommand("password 'Auth' " + "\"" + password + "\"" + "\n");
                    }
                }
            }
            else if ("Private Key".equals(failureStatement))
            {
                String passwordStatement = array[2].trim();
                daemon.writeCommand("password 'Private Key' " + daemon.statusMessage + "\n");
            }
        }
    }
}
