/*
 * Reacts to the state a WireGuard tunnel reaches after it is created. If the state is UP, it waits
 * 300 ms and starts watching the connection state. It then reports a connected event with the
 * tunnel name. Any other state is reported as a handshake timeout with a WireGuard error message.
 */
package app.vpn.tunnel2

import app.vpn.tunnel2.model.TunnelConfig
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.wireguard.android.backend.Tunnel
import java9.util.function.Function
import app.common.extensions.sleep

class TunnelUpHandler(private val vpnController: ConnectionCallback<*, *>,
                  private val tunnelConfig: TunnelConfig,
                  private val tunnelName: String?) : Function<Tunnel.State, Unit> {
    override fun apply(state: Tunnel.State) {
        if (state == Tunnel.State.UP) {
            // Blocks the calling thread for 300 ms before the state listener is started.
            sleep(300)
            WireGuardManager.startListeningConnectionState(vpnController.manager, tunnelConfig)
            // The tunnel name goes as a one-element argument array, or as null when there is no
            // name.
            vpnController.manager.eventListener.onEvent(VpnControllerEventListener.VpnEvent.OK_STATE_CONNECTED, tunnelName?.let { arrayOf<Any>(it) }, DebugMessage(DebugMessage.Message.SUCCESS,"Tunnel state changed to UP"))
        } else {
            vpnController.manager.eventListener.onEvent(VpnControllerEventListener.VpnEvent.ERR_HANDSHAKE_TIMEOUT, null, DebugMessage(DebugMessage.Message.WIREGUARD_CONNECTION_ERROR,"Tunnel state not changed to UP after creating"))
        }
    }
}
