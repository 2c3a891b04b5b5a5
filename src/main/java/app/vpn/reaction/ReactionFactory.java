package app.vpn.reaction;

import app.vpn.control.VpnController;
import openvpn.log.OpenVpnLogEvent;

import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * This class is responsible for creating a Reaction object for any given daemon message.
 * <p/>
 * Each known daemon message type has a corresponding concrete Reaction class, but when reacting
 * to an unknown message, one can use the {@link LogReaction}.
 */
public class ReactionFactory {

    /**
     * Descriptors that arrive with daemon messages wait here until a NEED-OK takes the oldest one.
     * The queue is static and unsynchronized, so every controller shares it.
     */
    public static LinkedList<FileDescriptor> pendingFds = new LinkedList<>();

    /**
     * Create a reaction to a given daemon message
     *
     * @param daemon      The daemon to which the message was sent
     * @param message     The message to which the application must properly react
     * @param readFileDes File descriptors read from the daemon socket with the given message
     */
    public static Reaction createReaction(VpnController daemon, String message, FileDescriptor[] readFileDes) {
        // A null or empty array adds nothing to the queue.
        if (readFileDes != null && readFileDes.length > 0) {
            pendingFds.addAll(Arrays.asList(readFileDes));
        }

        // Only one leading ">" is removed.
        if (message.startsWith(">")) {
            message = message.substring(1);
        }
        if (message.contains(":")) {
            // Limit 2 keeps later colons in the body. ">PASSWORD:Verification Failed: 'Auth'"
            // gives type "PASSWORD" and body "Verification Failed: 'Auth'".
            String[] split = message.split(":", 2);
            String msgType = split[0].trim();
            String msgBody = split[1].trim();

            // All typed lines except BYTECOUNT are logged, including types with no reaction.
            if (!"BYTECOUNT".equals(msgType)) {
                OpenVpnLogEvent evt = new OpenVpnLogEvent(System.currentTimeMillis(), "CmdOut",
                        msgType + ": " + msgBody, 0);
                daemon.logListener.onLogEvent(evt);
            }

            if ("INFO".equals(msgType)) {
                return new InfoReaction(daemon, msgBody);
            }

            if ("HOLD".equals(msgType)) {
                return new HoldReaction(daemon, msgBody);
            }

            if ("SUCCESS".equals(msgType)) {
                return new HoldReleaseReaction(daemon, msgBody);
            }

            if ("PASSWORD".equals(msgType)) {
                return new PasswordReaction(daemon, msgBody);
            }

            if ("NEED-OK".equals(msgType)) {
                // pollFirst() gives null when no descriptor is pending.
                return new NeedOkReaction(daemon, msgBody, pendingFds.pollFirst());
            }

            if ("BYTECOUNT".equals(msgType)) {
                return new ByteCountReaction(daemon, msgBody);

            }

            if ("STATE".equals(msgType)) {
                return new StateReaction(daemon, msgBody);
            }
        }

        //Otherwise, the message is of unknown type.
        return new LogReaction(daemon, message);
    }

}
