/*
 * Connects to the daemon's management socket once the daemon says on stdout that it is listening.
 * react looks for the listening announcement and calls connectManagementSocket, turning an
 * IOException into an ERR_OPENVPN_DEMON_COMMUNICATION event. connectManagementSocket connects a
 * new LocalSocket to the path ConfigWriter chose and wires its streams into the controller's
 * CommOperator. It then hands a SocketReader to the operator's socket thread and reports
 * OK_OPENVPN_DEMON_START.
 */
package app.vpn.reaction;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import app.vpn.comm.CommOperator;
import app.vpn.comm.ConfigWriter;
import app.vpn.comm.SocketReader;
import app.vpn.control.VpnController;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SocketPathReaction extends Reaction
{
    public SocketPathReaction(VpnController daemon, String message)
    {
        super(daemon, message);
    }

    @Override
    public void react()
    {
        DebugMessage.Message message = DebugMessage.Message.OPENVPN_CONNECTION_ERROR;
        VpnControllerEventListener.VpnEvent vpnEvent = VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION;
        if (this.message.startsWith("unix domain socket listening on"))
        {
            // A limit of 2 keeps all the text after the prefix together as one element.
            String[] socketMessage = this.message.split("unix domain socket listening on", 2);
            if (socketMessage.length > 1)
            {
                try
                {
                    connectManagementSocket(socketMessage[1]);
                }
                catch (IOException e)
                {
                    timber.log.Timber.e(e);
                    String exceptionMessage = e.getMessage();
                    if (exceptionMessage == null) {
                        exceptionMessage = "";
                    }
                    daemon.notifyListeners(vpnEvent, new Object[]{"IOException while switching management thread",
                            this.message}, new DebugMessage(message, "Failed to switch socket path",
                            "ReactionSTDManagement", e.toString(), exceptionMessage));
                }
            }
            else
            {
                daemon.notifyListeners(vpnEvent, new Object[]{"expected additional argument while parsing daemon message",
                        this.message}, new DebugMessage(message, "Failed to achieve socket path", "ReactionSTDManagement",
                        null, null));
            }
        }
    }

    public final void connectManagementSocket(String socketPath) throws IOException
    {
        VpnController controller = daemon;
        CommOperator operator = controller.channel;
        ConfigWriter configWriter = controller.configWriter;
        // A missing ConfigWriter ends in throw null, which raises a NullPointerException that
        // react's IOException handler does not catch.
        if (configWriter != null)
        {
            LocalSocket socket = openvpndaemon.OpenVpnDaemonStandIn.newManagementSocket(controller.context);
            // The loop makes up to 10 attempts with a pause of 300 after each failure, and stops
            // as soon as the socket reports connected. Either way the code goes on after the loop.
            int tries = 10;
            while (tries > 0 && !socket.isConnected())
            {
                try
                {
                    // The target is the configPath chosen in writeConfig, in the filesystem
                    // namespace.
                    socket.connect(new LocalSocketAddress(configWriter.configPath, LocalSocketAddress.Namespace.FILESYSTEM));
                }
                catch (IOException ignored)
                {
                    app.common.extensions.AppExtensionsKt.sleep(300L);
                }
                tries--;
            }
            operator.socket = socket;
            // reader and writer are set before the SocketReader is handed over, because that task
            // reads operator.reader on every run.
            operator.reader = new BufferedReader(new InputStreamReader(operator.socket.getInputStream()));
            operator.writer = new BufferedWriter(new OutputStreamWriter(operator.socket.getOutputStream()));
            CommOperator.CommThread socketThread = operator.socketThread;
            SocketReader socketReader = new SocketReader(operator, operator.socket);
            // notify() needs the socket thread's monitor, and the thread picks up pendingTask
            // under the same lock.
            synchronized (socketThread)
            {
                socketThread.pendingTask = socketReader;
                socketThread.notify();
            }
            controller.notifyListeners(VpnControllerEventListener.VpnEvent.OK_OPENVPN_DEMON_START, null, null);
        }
        else
        {
            throw null;
        }
    }
}
