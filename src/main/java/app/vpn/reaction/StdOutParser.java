/*
 * Classifies one line of daemon standard output. A line reporting a finished MTU test becomes an
 * MtuTestReaction and skips all logging. Any other line that matches the error pattern is appended
 * to the controller's log buffer. Each remaining line is sent to the log listener with an error
 * code picked from known substrings, and a "MANAGEMENT:" line yields a SocketPathReaction, while
 * the rest get a LogReaction.
 */
package app.vpn.reaction;

import app.vpn.control.VpnController;
import openvpn.log.LogBuffer;
import openvpn.log.OpenVpnLogEvent;

import java.util.regex.Pattern;

public class StdOutParser {
    public static Pattern errorPattern;
    static{
        // find() needs at least one character before "error", in any case: "TLS Error: x" matches,
        // but "Error: x" alone does not.
        errorPattern = Pattern.compile(".+(error)+", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Create a reaction to a given daemon message
     *
     * @param daemon      The daemon to which the message was sent
     * @param message     The message to which the application must properly react
     */
    public static Reaction createStdOutReaction(VpnController daemon, String message) {
        if (message.startsWith(">")) {
            message = message.substring(1);
        }
        if (message.startsWith("NOTE: Empirical MTU test completed")) {
            return new MtuTestReaction(daemon, message);
        }

        if (errorPattern.matcher(message).find()) {
            LogBuffer logBuffer = daemon.logBuffer;
            // Entries are separated by "; ", so two errors read "a error; b error".
            if(logBuffer.buffer.length()>0){
                logBuffer.buffer.append("; ");
            }
            logBuffer.buffer.append(message);
        }



        // Only the first matching branch sets the code, and 0 means none matched; a failed route
        // addition that "already exists" also keeps 0.
        int errorCode = 0;
        if (message.contains("PASSWORD:Verification Failed: 'Auth'")
                || message.contains("AUTH_FAILED")) {
            errorCode = 6003;
        } else if (message.contains("All TAP-Win32 adapters on this system are currently in use.")
                || message.contains("All TAP-Windows adapters on this system are currently in use")
                || message.contains("All TAP-Sample adapters on this system are currently in use")) {
            errorCode = 6004;
        } else if (message.contains("There are no TAP-")) {
            errorCode = 6022;
        } else if (message.contains("route addition failed")) {
            if (!message.contains("already exists")) {
                errorCode = 6008;
            }
        } else if (message.contains("Bandwidth speed seems")) {
            errorCode = 6010;
        } else if (message.contains("TLS Error: TLS key negotiation failed to occur within 60 seconds")) {
            errorCode = 6011;
        } else if (message.contains("TLS Error: TLS handshake failed")) {
            errorCode = 6024;
        } else if (message.contains("TLS Error: local/remote TLS keys are out of sync")) {
            errorCode = 6025;
        } else if (message.contains("TAP Driver fails")) {
            errorCode = 6012;
        } else if (message.contains("Cannot reach the internet")) {
            errorCode = 6013;
        }

        OpenVpnLogEvent evt = new OpenVpnLogEvent(System.currentTimeMillis(), "StdOut", message, errorCode);
        daemon.logListener.onLogEvent(evt);

        // For "MANAGEMENT: x y" the type is "MANAGEMENT", and the trimmed text after the first
        // colon, "x y", goes to the reaction.
        if (message.contains(":")) {
            String[] split = message.split(":", 2);
            String msgType = split[0].trim();
            String msgBody = split[1].trim();

            if ("MANAGEMENT".equals(msgType)) {
                return new SocketPathReaction(daemon, msgBody);
            }
        }

        //Otherwise, the message is of unknown type.
        return new LogReaction(daemon, message);
    }

}
