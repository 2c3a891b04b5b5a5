/*
 * Reads the OpenVPN management socket one line per run and is run over and over by CommOperator's
 * socket thread. Each run reads from the operator's reader, which must be set before this task is
 * handed over. It then collects any file descriptors that came with the read and passes a
 * non-empty line to the controller and to a reaction built by ReactionFactory. A null line or an
 * IOException becomes an ERR_OPENVPN_DEMON_COMMUNICATION event.
 */
package app.vpn.comm;

import android.net.LocalSocket;

import app.vpn.reaction.ReactionFactory;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.FileDescriptor;
import java.io.IOException;

public class SocketReader implements Runnable
{
    public final CommOperator operator;
    public final LocalSocket socket;
    public String line;

    public SocketReader(CommOperator operator, LocalSocket socket)
    {
        this.operator = operator;
        this.socket = socket;
    }

    @Override
    public void run()
    {
        try
        {
            line = operator.reader.readLine();
            // The ancillary descriptors are fetched after the read because LocalSocket reports
            // those received with the most recent read. They go to ReactionFactory together with
            // the line.
            FileDescriptor[] managementSocketFd = socket.getAncillaryFileDescriptors();
            if (line == null)
            {
                operator.vpnManager.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                        new Object[]{"readline() call on CommOperator socket thread returned null"},
                        new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Null inbound message in socket comm thread",
                                "CommOperator", "", ""));
            }
            else if (!line.equals(""))
            {
                timber.log.Timber.d("OpenVPN message socket in: %s", this.line);
                operator.vpnManager.vpnController.onMessage(line);
                timber.log.Timber.d("inboundMessage: %s", line);
                ReactionFactory.createReaction(operator.vpnManager, line, managementSocketFd).react();
            }
        }
        catch (IOException e)
        {
            timber.log.Timber.e(e);
            String exceptionMessage = e.getMessage();
            if (exceptionMessage == null) exceptionMessage = "";
            operator.vpnManager.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                    new Object[]{"readline() call on CommOperator socket thread threw IOException"},
                    new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Unable to read socket line or ancillary file descriptor in socket comm thread",
                            "CommOperator", e.toString(), exceptionMessage));
        }
    }
}
