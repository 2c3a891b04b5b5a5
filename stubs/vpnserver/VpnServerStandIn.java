// Stand-in for one of the vendor's VPN servers, which can't be had here: a UDP endpoint on this machine
// that the stand-in OpenVPN daemon (openvpn/OpenVpnDaemonStandIn) and the stand-in WireGuard backend
// (com/wireguard/android/backend/GoBackendStandIn) talk to. It checks the OpenVPN credentials it is sent
// against the accounts it is given, accepts WireGuard handshakes, answers pings, and reports where a
// tunnel ends through onTunnelUp (a test points that at LocalApiServer.connectedHostname, which the
// API's connections/self call reports). With a Chameleon version it speaks the obfuscated protocol,
// through the libco stand-in. Its wire messages are plain text lines:
//   AUTH <user> <password>  ->  OK <client address> | AUTH_FAILED
//   PING <n> [padding]      ->  PONG <n> [padding]   (dropped when longer than mtu)
//   WG-HANDSHAKE <key>      ->  WG-HANDSHAKE-OK
//   WG-KEEPALIVE            ->  WG-KEEPALIVE
//   BYE                     ->  (the tunnel is gone)
package vpnserver;

import com.rallerex.co.Co;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import nativelibs.CoStandIn;

public final class VpnServerStandIn {
    /** The host name of the server this endpoint is. */
    public final String hostname;
    /** Checks an OpenVPN user name and password; every login passes until a test sets it. */
    public volatile BiPredicate<String, String> accounts = (user, password) -> true;
    /** Told the server's host name when a tunnel comes up here, and null when it goes. */
    public volatile Consumer<String> onTunnelUp = hostname -> { };
    /** While set, nothing is answered, as with a server that is down or unreachable. */
    public volatile boolean silent;
    /** The largest datagram that gets through to this server. */
    public volatile int mtu = 1500;
    /** What this server received, as text, for a test to inspect. */
    public final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final DatagramSocket socket;
    private final Co obfuscator;
    private final Thread thread;

    /**
     * @param chameleonVersion the obfuscation seed for a Chameleon server, or null for a plain one
     */
    public VpnServerStandIn(String hostname, int port, Integer chameleonVersion) throws SocketException {
        this.hostname = hostname;
        this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        if (chameleonVersion != null) {
            obfuscator = new CoStandIn();
            obfuscator.init(chameleonVersion);
        } else {
            obfuscator = null;
        }
        thread = new Thread(this::serve, "VpnServerStandIn " + hostname);
        thread.setDaemon(true);
    }

    public VpnServerStandIn start() {
        thread.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[CoStandIn.MAX_SIZE];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (silent || packet.getLength() > mtu) continue;
            byte[] data = unwrap(buffer, packet.getLength());
            if (data == null) continue;
            String message = new String(data, StandardCharsets.UTF_8);
            received.add(message);
            String reply = answer(message);
            if (reply == null) continue;
            byte[] out = wrap(reply.getBytes(StandardCharsets.UTF_8));
            try {
                socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException ignored) {
                // the client went away
            }
        }
    }

    private String answer(String message) {
        String[] words = message.split(" ", 3);
        switch (words[0]) {
            case "AUTH":
                if (words.length == 3 && accounts.test(words[1], words[2])) {
                    onTunnelUp.accept(hostname);
                    return "OK 10.8.0.2";
                }
                return "AUTH_FAILED";
            case "PING":
                return "PONG" + message.substring(4);
            case "WG-HANDSHAKE":
                onTunnelUp.accept(hostname);
                return "WG-HANDSHAKE-OK";
            case "WG-KEEPALIVE":
                return "WG-KEEPALIVE";
            case "BYE":
                onTunnelUp.accept(null);
                return null;
            default:
                return null;
        }
    }

    private byte[] unwrap(byte[] data, int length) {
        if (obfuscator == null) return java.util.Arrays.copyOf(data, length);
        ByteBuffer out = ByteBuffer.allocate(length);
        int size = obfuscator.deobfuscatePacket(ByteBuffer.wrap(data, 0, length), length, out);
        return size < 0 ? null : java.util.Arrays.copyOf(out.array(), size);
    }

    private byte[] wrap(byte[] data) {
        if (obfuscator == null) return data;
        ByteBuffer out = ByteBuffer.allocate(data.length + 8);
        int size = obfuscator.obfuscatePacket(ByteBuffer.wrap(data), data.length, out);
        return java.util.Arrays.copyOf(out.array(), size);
    }
}
