/*
 * Handles the outcome of tunnel creation as a BiConsumer that takes the created tunnel, or null,
 * plus any error. It first reads the host of the first peer's endpoint from the config and reports
 * a config event. It then either waits for the tunnel to come UP and hands tunnel and host to
 * TunnelUpHandler, or reports a virtual-interface error carrying the error message. Any error is
 * logged last.
 */
package app.vpn.tunnel2;

import com.wireguard.config.Config;
import com.wireguard.config.InetEndpoint;
import com.wireguard.config.Peer;
import app.vpn.tunnel2.model.TunnelConfig;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.wireguard.android.backend.Tunnel;

import java.util.List;
import java.util.NoSuchElementException;

public final class ConnectionCallback<T, U> implements java9.util.function.BiConsumer {
    public final Config config;
    public final WireGuardManager manager;

    public ConnectionCallback(WireGuardManager wireGuardManager, Config wireGuardConfig) {
        this.manager = wireGuardManager;
        this.config = wireGuardConfig;
    }

    @Override
    public void accept(Object createdTunnel, Object failure) {
        TunnelConfig tunnelConfig = (TunnelConfig) createdTunnel;
        Throwable error = (Throwable) failure;
        timber.log.Timber.d("WireGuard whenComplete started");
        String host = null;
        // An empty peer list, where first throws, and an absent endpoint both end here with host
        // left null, which TunnelUpHandler then receives.
        try {
            List<Peer> peers = this.config.getPeers();
            Intrinsics.checkExpressionValueIsNotNull(peers, "config.peers");
            Object first = kotlin.collections.CollectionsKt.first(peers);
            Intrinsics.checkExpressionValueIsNotNull(first, "config.peers.first()");
            Object endpoint = ((Peer) first).getEndpoint().orElse(null);
            if (endpoint == null) {
                throw new NoSuchElementException("No value present");
            }
            Intrinsics.checkExpressionValueIsNotNull(endpoint, "config.peers.first().endpoint.get()");
            host = ((InetEndpoint) endpoint).getHost();
        } catch (NoSuchElementException unused) {
        }
        // Sent on every call, before the tunnel is checked for null, so a failed creation produces
        // this event and then the error event below.
        this.manager.eventListener.onEvent(VpnControllerEventListener.VpnEvent.OK_WIREGUARD_STATE_GET_CONFIG, null, new DebugMessage(DebugMessage.Message.SUCCESS, "Tunnel created", null, null, null, 28));
        if (tunnelConfig != null) {
            // Only registers the continuation, so accept returns without waiting. TunnelUpHandler
            // runs once the state stage completes normally.
            java9.util.concurrent.CompletionStage awaitState = tunnelConfig.awaitState(Tunnel.State.UP);
            if (awaitState != null) {
                awaitState.thenApply(new TunnelUpHandler(this, tunnelConfig, host));
            }
        }
        if (tunnelConfig == null) {
            VpnControllerEventListener vpnControllerEventListener = this.manager.eventListener;
            VpnControllerEventListener.VpnEvent vpnEvent = VpnControllerEventListener.VpnEvent.ERR_CREATING_VIRTUAL_INTERFACE;
            vpnControllerEventListener.onEvent(vpnEvent, null, new DebugMessage(DebugMessage.Message.WIREGUARD_CONNECTION_ERROR, WireGuardManager.VIRTUAL_INTERFACE_ERROR_MESSAGE, "WireGuardCore", error != null ? error.getMessage() : null, null, 16));
        }
        if (error != null) {
            timber.log.Timber.e(error, "WireGuard");
        }
    }
}
