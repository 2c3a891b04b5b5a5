// Stand-in for the OpenVPN executable (libovpnexec.so / minivpn) and its management socket, which can't be
// had here. VpnBinaryLauncher starts it, in this process, when the app carries no OpenVPN executable; it
// is driven by the config file the app writes (management socket path, remote, mtu-test, link-mtu) and
// speaks the management protocol lines the app's reactions parse: INFO, HOLD and the SUCCESS answers,
// PASSWORD (the credentials request and 'Verification Failed'), NEED-OK for IFCONFIG, ROUTE, DNSSERVER,
// PERSIST_TUN_ACTION and OPENTUN, STATE (RESOLVE, WAIT, AUTH, GET_CONFIG, ASSIGN_IP, CONNECTED,
// RECONNECTING with tls-error or ping-restart, EXITING) and BYTECOUNT, and writes its log lines to stdout
// (the management announcement, TLS errors, the empirical MTU note). Its data channel is a UDP exchange
// with the remote (vpnserver/VpnServerStandIn, or the app's Chameleon proxy in front of it): the
// credentials are checked there, pings keep the link alive, and BYTECOUNT reports the bytes moved.
// The app reaches the management socket through ManagementSocketStandIn.
package openvpndaemon;

import android.content.Context;
import android.net.LocalSocket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class OpenVpnDaemonStandIn {
    /** How long the TLS handshake may take before the TLS error (60 s in OpenVPN). */
    public static volatile long tlsTimeoutMillis = 3000;
    /** How long without an answer to the pings before the link restarts (ping-restart). */
    public static volatile long pingRestartMillis = 3000;

    static final Map<String, OpenVpnDaemonStandIn> listening = new ConcurrentHashMap<>();

    /**
     * Whether the stand-in runs instead of the executable: the app's native library folder has no
     * OpenVPN executable.
     */
    public static boolean isNeeded(Context context) {
        String libraryDir = context.getApplicationInfo().nativeLibraryDir;
        return libraryDir == null || !new File(libraryDir, "libovpnexec.so").canExecute();
    }

    /** The socket the app connects to the management interface with. */
    public static LocalSocket newManagementSocket(Context context) {
        return isNeeded(context) ? new ManagementSocketStandIn() : new LocalSocket();
    }

    /** Runs the daemon on the given config, as "<binary> --config <path>" would. */
    public static Process start(File configFile) throws IOException {
        OpenVpnDaemonStandIn daemon = new OpenVpnDaemonStandIn(configFile);
        daemon.thread.start();
        return daemon.process;
    }

    // config
    private String managementPath;
    private String remoteHost;
    private int remotePort;
    private boolean mtuTest;
    private final StreamPipe stdout = new StreamPipe();
    private final Thread thread;
    private final Process process;
    private volatile boolean stopped;

    // management
    private OutputStream management;
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
    private final BlockingQueue<FileDescriptor[]> descriptors = new LinkedBlockingQueue<>();
    private volatile boolean stateNotifications;
    private volatile int bytecountInterval;
    private String user;
    private String password;

    // data channel
    private DatagramSocket link;
    private long bytesIn;
    private long bytesOut;

    private OpenVpnDaemonStandIn(File configFile) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                switch (words[0]) {
                    case "management":
                        managementPath = words[1];
                        break;
                    case "remote":
                        remoteHost = words[1];
                        remotePort = words.length > 2 ? Integer.parseInt(words[2]) : 1194;
                        break;
                    case "mtu-test":
                        mtuTest = true;
                        break;
                    default:
                }
            }
        }
        if (managementPath == null || remoteHost == null) throw new IOException("Options error: no management or remote");
        thread = new Thread(this::run, "OpenVpnDaemonStandIn");
        thread.setDaemon(true);
        process = new DaemonProcess();
    }

    // ---- management socket side, called by ManagementSocketStandIn

    /** A client connected: returns the stream it writes its commands to. */
    synchronized OutputStream accept(OutputStream toClient) {
        StreamPipe fromClient = new StreamPipe();
        Thread reader = new Thread(() -> readCommands(fromClient.input), "OpenVpnDaemonStandIn management");
        reader.setDaemon(true);
        reader.start();
        management = toClient;
        notifyAll();
        return fromClient.output;
    }

    void offerDescriptors(FileDescriptor[] fds) {
        descriptors.offer(fds);
    }

    private void readCommands(InputStream input) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                handleCommand(line.trim());
            }
        } catch (IOException ignored) {
            // the client closed the socket
        }
    }

    private void handleCommand(String command) {
        if (command.equals("hold release")) {
            send("SUCCESS: hold release succeeded");
        } else if (command.startsWith("bytecount ")) {
            bytecountInterval = Integer.parseInt(command.substring(10).trim());
            send("SUCCESS: bytecount interval changed");
        } else if (command.equals("state on")) {
            stateNotifications = true;
            send("SUCCESS: real-time state notification set to ON");
        } else if (command.startsWith("username 'Auth' ")) {
            send("SUCCESS: 'Auth' username entered, but not yet verified");
        } else if (command.startsWith("password 'Auth' ")) {
            send("SUCCESS: 'Auth' password entered, but not yet verified");
        } else if (command.startsWith("needok ")) {
            send("SUCCESS: needok command succeeded");
        } else if (command.startsWith("signal ")) {
            send("SUCCESS: signal " + command.substring(7) + " thrown");
            stop();
        } else {
            send("ERROR: unknown command, enter 'help' for more options");
        }
        commands.offer(command);
    }

    private synchronized void send(String line) {
        if (management == null) return;
        try {
            management.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            management.flush();
        } catch (IOException ignored) {
            // the client closed the socket
        }
    }

    // ---- the daemon

    private void log(String line) {
        try {
            stdout.output.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // stdout closed
        }
    }

    private void state(String name, String... details) {
        if (!stateNotifications) return;
        StringBuilder line = new StringBuilder(">STATE:").append(System.currentTimeMillis() / 1000).append(',').append(name);
        for (String detail : details) line.append(',').append(detail);
        for (int i = details.length; i < 7; i++) line.append(',');
        send(line.toString());
    }

    /** Waits for a command starting with the prefix; null when stopped or timed out. */
    private String awaitCommand(String prefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!stopped) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            String command = commands.poll(Math.min(left, 100), TimeUnit.MILLISECONDS);
            if (command != null && command.startsWith(prefix)) return command;
        }
        return null;
    }

    private String needOk(String need, String message) throws InterruptedException {
        send(">NEED-OK:Need '" + need + "' ok MSG:" + message);
        String answer = awaitCommand("needok '" + need + "'", 10000);
        return answer == null ? null : answer.substring(("needok '" + need + "' ").length()).trim();
    }

    private void run() {
        try {
            log("OpenVPN 2.5 stand-in [SSL (OpenSSL)] [LZO] [LZ4] [EPOLL] [MH/PKTINFO] [AEAD]");
            listening.put(managementPath, this);
            log("MANAGEMENT: unix domain socket listening on " + managementPath);
            synchronized (this) {
                long end = System.currentTimeMillis() + 10000;
                while (management == null && !stopped && System.currentTimeMillis() < end) wait(100);
            }
            if (management == null) {
                log("MANAGEMENT: no client connected, exiting");
                return;
            }
            send(">INFO:OpenVPN Management Interface Version 3 -- type 'help' for more info");
            send(">HOLD:Waiting for hold release:0");
            if (awaitCommand("hold release", 30000) == null) return;
            awaitCommand("state on", 1000);
            connect();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            log("ERROR: " + e.getMessage());
        } finally {
            listening.remove(managementPath, this);
            if (link != null) {
                sendToServer("BYE");
                link.close();
            }
            state("EXITING", "SIGINT");
            log("SIGINT[hard,] received, process exiting");
            stopped = true;
            stdout.close();
            synchronized (this) {
                if (management != null) {
                    try {
                        management.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
            }
        }
    }

    private void connect() throws IOException, InterruptedException {
        state("RESOLVE");
        InetAddress remote = InetAddress.getByName(remoteHost);
        link = new DatagramSocket();
        link.connect(new InetSocketAddress(remote, remotePort));
        send(">PASSWORD:Need 'Auth' username/password");
        String userCommand = awaitCommand("username 'Auth' ", 30000);
        String passwordCommand = awaitCommand("password 'Auth' ", 30000);
        if (userCommand == null || passwordCommand == null) return;
        user = unquote(userCommand.substring(16).trim());
        password = unquote(passwordCommand.substring(16).trim());

        while (!stopped) {
            state("WAIT");
            if (!handshake(remote)) {
                log("TLS Error: TLS key negotiation failed to occur within 60 seconds (check your network connectivity)");
                log("TLS Error: TLS handshake failed");
                state("RECONNECTING", "tls-error");
                continue;
            }
            state("AUTH");
            String answer = exchange("AUTH " + user + " " + password, tlsTimeoutMillis);
            if (answer == null) {
                state("RECONNECTING", "tls-error");
                continue;
            }
            if (answer.equals("AUTH_FAILED")) {
                log("AUTH: Received control message: AUTH_FAILED");
                send(">PASSWORD:Verification Failed: 'Auth'");
                awaitCommand("signal ", Long.MAX_VALUE / 4);
                return;
            }
            String address = answer.substring(3).trim();
            state("GET_CONFIG");
            if (needOk("IFCONFIG", address + " 255.255.255.0 1500") == null) return;
            if (needOk("ROUTE", "10.8.0.1 255.255.255.255") == null) return;
            if (needOk("DNSSERVER", "10.8.0.1") == null) return;
            state("ASSIGN_IP", "", address);
            String persist = needOk("PERSIST_TUN_ACTION", "OPEN_BEFORE_CLOSE");
            if (persist == null) return;
            if (!persist.equals("NOACTION")) {
                descriptors.clear();
                if (needOk("OPENTUN", "tun") == null) return;
                FileDescriptor[] tun = descriptors.poll(1, TimeUnit.SECONDS);
                if (tun == null || tun.length == 0) {
                    log("ERROR: Cannot open TUN: no descriptor received");
                    state("EXITING", "tun-error");
                    awaitCommand("signal ", Long.MAX_VALUE / 4);
                    return;
                }
            }
            log("Initialization Sequence Completed");
            state("CONNECTED", "SUCCESS", address, remote.getHostAddress(), String.valueOf(remotePort));
            if (mtuTest) testMtu();
            if (!keepAlive()) {
                state("RECONNECTING", "ping-restart");
            }
        }
    }

    /** The TLS handshake's stand-in: the first answer from the remote. */
    private boolean handshake(InetAddress remote) throws IOException {
        if (exchange("PING 0", tlsTimeoutMillis) == null) return false;
        log("TLS: Initial packet from [AF_INET]" + remote.getHostAddress() + ":" + remotePort);
        return true;
    }

    /** Sends the message and waits for the answer, resending every 500 ms. */
    private String exchange(String message, long timeoutMillis) throws IOException {
        long end = System.currentTimeMillis() + timeoutMillis;
        byte[] buffer = new byte[4096];
        while (!stopped && System.currentTimeMillis() < end) {
            sendToServer(message);
            link.setSoTimeout(500);
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                link.receive(packet);
                bytesIn += packet.getLength();
                return new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
            } catch (SocketTimeoutException e) {
                // resend
            } catch (java.net.PortUnreachableException e) {
                // nothing listens there yet
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    private void sendToServer(String message) {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try {
            link.send(new DatagramPacket(data, data.length));
            bytesOut += data.length;
        } catch (IOException ignored) {
            // unreachable for now
        }
    }

    /**
     * Pings the remote every second and reports the byte counts; false when the remote stopped
     * answering, true when the daemon was stopped.
     */
    private boolean keepAlive() throws IOException {
        long lastAnswer = System.currentTimeMillis();
        long lastCount = 0;
        int sequence = 1;
        byte[] buffer = new byte[4096];
        link.setSoTimeout(200);
        long nextPing = 0;
        while (!stopped) {
            long now = System.currentTimeMillis();
            if (now >= nextPing) {
                sendToServer("PING " + sequence++);
                nextPing = now + 1000;
            }
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                link.receive(packet);
                bytesIn += packet.getLength();
                lastAnswer = System.currentTimeMillis();
            } catch (SocketTimeoutException | java.net.PortUnreachableException e) {
                // nothing this round
            }
            if (bytecountInterval > 0 && System.currentTimeMillis() - lastCount >= bytecountInterval * 1000L) {
                send(">BYTECOUNT:" + bytesIn + "," + bytesOut);
                lastCount = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - lastAnswer > pingRestartMillis) {
                log("[" + remoteHost + "] Inactivity timeout (--ping-restart), restarting");
                return false;
            }
        }
        return true;
    }

    /** Finds the largest datagram that reaches the remote and comes back, from 1541 bytes down. */
    private void testMtu() throws IOException {
        int tried = 1541;
        int actual = 0;
        for (int size = tried; size >= 576 && actual == 0; size -= 8) {
            char[] padding = new char[Math.max(0, size - 12)];
            Arrays.fill(padding, 'x');
            String answer = exchange("PING mtu " + new String(padding), 600);
            if (answer != null && answer.startsWith("PONG mtu")) actual = Math.min(size, 1500);
        }
        log(String.format(Locale.US, "NOTE: Empirical MTU test completed [Tried,Actual] local->remote=[%d,%d] remote->local=[%d,%d]",
                tried, actual, tried, actual));
    }

    private void stop() {
        stopped = true;
    }

    /** Ends every daemon still running, as the system ends an app's processes with the app. */
    public static void stopAll() {
        for (OpenVpnDaemonStandIn daemon : listening.values()) daemon.stop();
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value.replace("\\\"", "\"").replace("\\\\", "\\");
    }

    /** The daemon as the app sees it: a process whose output is the daemon's log. */
    private final class DaemonProcess extends Process {
        private final OutputStream stdin = new OutputStream() {
            @Override
            public void write(int b) {
                // the app never writes to the daemon's stdin
            }
        };

        @Override
        public OutputStream getOutputStream() {
            return stdin;
        }

        @Override
        public InputStream getInputStream() {
            return stdout.input;
        }

        @Override
        public InputStream getErrorStream() {
            return InputStream.nullInputStream();
        }

        @Override
        public int waitFor() throws InterruptedException {
            thread.join();
            return 0;
        }

        @Override
        public int exitValue() {
            if (thread.isAlive()) throw new IllegalThreadStateException("process hasn't exited");
            return 0;
        }

        @Override
        public void destroy() {
            stop();
        }

        @Override
        public boolean isAlive() {
            return thread.isAlive();
        }
    }
}
