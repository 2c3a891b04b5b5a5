package app.vpn.tunnel2;

import app.vpn.config.EndpointConfig;
import app.vpn.config.PeerConfig;
import app.vpn.config.WireGuardConfig;
import app.vpn.tunnel2.model.TunnelConfig;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.wireguard.android.backend.Tunnel;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Runs when tunnel creation completes, with the tunnel (or null) and any error.
 */
public final class ConnectionCallback<T, U> implements a0.a.a0.b {
    public final WireGuardConfig config;
    public final WireGuardManager manager;

    public ConnectionCallback(WireGuardManager wireGuardManager, WireGuardConfig wireGuardConfig) {
        this.manager = wireGuardManager;
        this.config = wireGuardConfig;
    }

    @Override
    public void accept(Object obj, Object obj2) {
        TunnelConfig tunnelConfig = (TunnelConfig) obj;
        Throwable th = (Throwable) obj2;
        Object[] objArr = new Object[0];
        timber.log.Timber.d("WireGuard whenComplete started", objArr);
        // host stays null if reading the first peer's endpoint raises NoSuchElementException,
        // including when the endpoint is absent; that exception is swallowed.
        String host = null;
        try {
            List<PeerConfig> list = this.config.peers;
            Intrinsics.checkExpressionValueIsNotNull(list, "config.peers");
            Object first = c0.d.b.a(list);
            Intrinsics.checkExpressionValueIsNotNull(first, "config.peers.first()");
            Object endpoint = ((PeerConfig) first).endpoint.a;
            if (endpoint == null) {
                throw new NoSuchElementException("No value present");
            }
            Intrinsics.checkExpressionValueIsNotNull(endpoint, "config.peers.first().endpoint.get()");
            host = ((EndpointConfig) endpoint).host;
        } catch (NoSuchElementException unused) {
        }
        // Sent on every completion, before tunnelConfig is checked, so a failed creation sends
        // this and then the error event.
        this.manager.eventListener.onEvent(VpnControllerEventListener.VpnEvent.OK_WIREGUARD_STATE_GET_CONFIG, null, new DebugMessage(DebugMessage.Message.SUCCESS, "Tunnel created", null, null, null, 28));
        if (tunnelConfig != null) {
            // After the tunnel reaches UP, TunnelUpHandler gets the host read above, which may be
            // null.
            a0.a.z.a awaitState = tunnelConfig.awaitState(Tunnel.State.UP);
            if (awaitState != null) {
                awaitState.c(new TunnelUpHandler<>(this, tunnelConfig, host));
            }
        }
        // A null tunnel sends the interface error with the throwable's message, or null when there
        // is no throwable.
        if (tunnelConfig == null) {
            VpnControllerEventListener vpnControllerEventListener = this.manager.eventListener;
            VpnControllerEventListener.VpnEvent vpnEvent = VpnControllerEventListener.VpnEvent.ERR_CREATING_VIRTUAL_INTERFACE;
            vpnControllerEventListener.onEvent(vpnEvent, null, new DebugMessage(DebugMessage.Message.WIREGUARD_CONNECTION_ERROR, WireGuardManager.VIRTUAL_INTERFACE_ERROR_MESSAGE, "WireGuardCore", th != null ? th.getMessage() : null, null, 16));
        }
        // The error is logged last, after all events have been sent.
        if (th != null) {
            timber.log.Timber.e(th, "WireGuard");
        }
    }
}
