/*
 * Turns a finished statistics stage into a controller event. It sends a byte-count update when
 * statistics exist and the tunnel is UP, and otherwise a virtual-interface error naming the
 * failure.
 */
package app.vpn.tunnel2;

import com.wireguard.android.backend.Statistics;
import app.vpn.tunnel2.model.TunnelConfig;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.wireguard.android.backend.Tunnel;

/**
 * Gets the statistics result and any error once a statistics stage finishes; it returns kotlin.Unit.INSTANCE in
 * every case.
 */
public final class StatisticsHandler<T, U, R> implements java9.util.function.BiFunction {
    public final WireGuardManager manager;
    public final TunnelConfig tunnel;

    public StatisticsHandler(WireGuardManager wireGuardManager, TunnelConfig tunnelConfig) {
        this.manager = wireGuardManager;
        this.tunnel = tunnelConfig;
    }

    @Override
    public Object apply(Object statistics, Object failure) {
        Throwable error = (Throwable) failure;
        Statistics tunnelStatistics = (Statistics) statistics;
        // The tunnel state is read when the handler runs, so a tunnel that left UP after the fetch
        // is reported as an error even with statistics present.
        if (tunnelStatistics == null || this.tunnel.state != Tunnel.State.UP) {
            // A missing result without an error, or statistics on a tunnel that is not UP, still
            // sends the event, with a null error text.
            if (error != null) {
                timber.log.Timber.e(error);
            }
            VpnControllerEventListener vpnControllerEventListener = this.manager.eventListener;
            VpnControllerEventListener.VpnEvent vpnEvent = VpnControllerEventListener.VpnEvent.ERR_CREATING_VIRTUAL_INTERFACE;
            vpnControllerEventListener.onEvent(vpnEvent, null, new DebugMessage(DebugMessage.Message.WIREGUARD_CONNECTION_ERROR, "Tunnel not created", "WireGuardCore", error != null ? error.getMessage() : null, null, 16));
        } else {
            timber.log.Timber.d("WireGuard WGCSC. statistic is " + tunnelStatistics);
            long txBytes = 0L;
            long rxBytes = 0L;
            rxBytes += tunnelStatistics.totalRx();
            txBytes += tunnelStatistics.totalTx();
            // Received bytes come first: totalRx 1500 and totalTx 400 send the array {1500, 400}
            // as Long values, with no debug message.
            Object[] byteCounts = {rxBytes, txBytes};
            this.manager.eventListener.onEvent(VpnControllerEventListener.VpnEvent.OK_BYTECOUNT_UPDATE, byteCounts, null);
        }
        return kotlin.Unit.INSTANCE;
    }
}
