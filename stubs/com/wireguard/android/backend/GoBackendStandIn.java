// Stand-in for the native half of WireGuard's GoBackend (libwg-go: wgTurnOn, wgTurnOff, wgGetConfig,
// wgVersion), which can't be had here. WireGuardManager uses it when GoBackend can't load its library.
// Like GoBackend it keeps one tunnel up at a time, builds the tun interface from the tunnel's config
// through the app's VPN service (GoBackendCustom.VpnService: addresses, DNS servers, routes for the
// peers' allowed IPs, excluded applications, MTU) and reports state changes to the tunnel. In place of
// wg-go's encrypted transport it handshakes with each peer's endpoint (vpnserver/VpnServerStandIn) and
// keeps the link alive at the peer's keepalive interval; the bytes moved and the last handshake are the
// tunnel's statistics. The library's own config, key and crypto classes are used as they are.
package com.wireguard.android.backend;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.wireguard.config.Config;
import com.wireguard.config.InetEndpoint;
import com.wireguard.config.InetNetwork;
import com.wireguard.config.Peer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Keeps at most one tunnel, and every public method except getVersion holds the object's lock.
 * setState turns the current tunnel off before turning another on, and turns the old one back on
 * if that fails. The statistics come from the peer threads that turnOn starts and turnOff closes.
 */
public final class GoBackendStandIn extends GoBackendCustom {
    private final Context context;
    private Tunnel currentTunnel;
    private Config currentConfig;
    private ParcelFileDescriptor tun;
    private final List<PeerLink> links = new ArrayList<>();

    public GoBackendStandIn(Context context) {
        this.context = context;
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        return currentTunnel != null ? Collections.singleton(currentTunnel.getName()) : Collections.emptySet();
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return currentTunnel == tunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    @Override
    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics statistics = new Statistics();
        if (tunnel != currentTunnel) return statistics;
        for (PeerLink link : links) {
            statistics.add(link.peer.getPublicKey(), link.rx, link.tx, link.lastHandshake);
        }
        return statistics;
    }

    @Override
    public String getVersion() {
        // Returns a fixed string, where GoBackend returns the version of its native library.
        return "stand-in";
    }

    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State originalState = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) {
            state = originalState == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == originalState && tunnel == currentTunnel && config == currentConfig) return originalState;
        if (state == Tunnel.State.UP) {
            Config originalConfig = currentConfig;
            Tunnel originalTunnel = currentTunnel;
            if (currentTunnel != null) turnOff(currentTunnel);
            try {
                turnOn(tunnel, config);
            } catch (Exception e) {
                if (originalTunnel != null) turnOn(originalTunnel, originalConfig);
                throw e;
            }
        } else if (state == Tunnel.State.DOWN && tunnel == currentTunnel) {
            turnOff(tunnel);
        }
        return getState(tunnel);
    }

    private void turnOn(Tunnel tunnel, Config config) throws Exception {
        if (config == null) throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
        if (android.net.VpnService.prepare(context) != null) throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
        VpnService service = vpnService();
        VpnService.Builder builder = service.new Builder();
        builder.setSession(tunnel.getName());
        for (InetNetwork address : config.getInterface().getAddresses()) {
            builder.addAddress(address.getAddress(), address.getMask());
        }
        for (InetAddress dns : config.getInterface().getDnsServers()) {
            builder.addDnsServer(dns.getHostAddress());
        }
        for (String application : config.getInterface().getExcludedApplications()) {
            // An excluded app that is not installed is skipped here, where GoBackend lets
            // NameNotFoundException through and the turn-on fails.
            try {
                builder.addDisallowedApplication(application);
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        for (Peer peer : config.getPeers()) {
            for (InetNetwork allowed : peer.getAllowedIps()) {
                builder.addRoute(allowed.getAddress(), allowed.getMask());
            }
        }
        builder.setMtu(config.getInterface().getMtu().orElse(1280));
        builder.setBlocking(true);
        ParcelFileDescriptor established = builder.establish();
        if (established == null) throw new BackendException(BackendException.Reason.TUN_CREATION_ERROR);
        tun = established;
        for (Peer peer : config.getPeers()) {
            PeerLink link = new PeerLink(peer);
            links.add(link);
            link.start();
        }
        currentTunnel = tunnel;
        currentConfig = config;
        tunnel.onStateChange(Tunnel.State.UP);
    }

    private void turnOff(Tunnel tunnel) throws IOException {
        for (PeerLink link : links) link.close();
        links.clear();
        if (tun != null) tun.close();
        tun = null;
        currentTunnel = null;
        currentConfig = null;
        tunnel.onStateChange(Tunnel.State.DOWN);
    }

    /** The app's VPN service, started the way GoBackend starts its own. */
    private VpnService vpnService() throws Exception {
        if (!holder.task.isDone()) {
            // Binds to the service with empty callbacks, where GoBackend starts it with
            // startService.
            Intent intent = new Intent(context, VpnService.class);
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        }
        try {
            return holder.task.get(2, TimeUnit.SECONDS);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new BackendException(BackendException.Reason.UNABLE_TO_START_VPN);
        }
    }

    /** The link to one peer: handshake, keepalives and their byte counts. */
    private final class PeerLink extends Thread {
        final Peer peer;
        volatile long rx;
        volatile long tx;
        volatile long lastHandshake;
        private final DatagramSocket socket;

        PeerLink(Peer peer) throws IOException {
            super("GoBackendStandIn peer");
            setDaemon(true);
            this.peer = peer;
            socket = new DatagramSocket();
            // A peer without an endpoint throws here, after the tun interface is already set,
            // where wg-go accepts such a peer and waits for it to make contact.
            InetEndpoint endpoint = peer.getEndpoint().orElseThrow(() -> new IOException("peer without endpoint"));
            socket.connect(new InetSocketAddress(InetAddress.getByName(endpoint.getHost()), endpoint.getPort()));
        }

        @Override
        public void run() {
            long keepalive = TimeUnit.SECONDS.toMillis(peer.getPersistentKeepalive().orElse(25));
            byte[] buffer = new byte[1500];
            long nextSend = 0;
            try {
                socket.setSoTimeout(200);
                while (!socket.isClosed()) {
                    long now = System.currentTimeMillis();
                    if (now >= nextSend) {
                        // handshake until the peer answers, then keep the link alive
                        send(lastHandshake == 0 ? "WG-HANDSHAKE " + peer.getPublicKey().toBase64() : "WG-KEEPALIVE");
                        nextSend = now + (lastHandshake == 0 ? 500 : keepalive);
                    }
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        rx += packet.getLength();
                        if (new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).equals("WG-HANDSHAKE-OK")) {
                            lastHandshake = System.currentTimeMillis();
                        }
                    } catch (SocketTimeoutException | java.net.PortUnreachableException e) {
                        // nothing this round
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }

        private void send(String message) throws IOException {
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            try {
                socket.send(new DatagramPacket(data, data.length));
                tx += data.length;
            } catch (java.net.PortUnreachableException e) {
                // nothing listens there yet
            }
        }

        void close() {
            try {
                send("BYE");
            } catch (IOException ignored) {
                // already gone
            }
            socket.close();
        }
    }
}
