/*
 * Records a successful connection. It starts a connection-info refresh and saves the current
 * server's name to preferences. It then logs a "Connect success" event with the server, the last
 * resolved IP and the port, and finally notifies the state machine.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import timber.log.Timber
import app.database.model.ConnectionEvent

class BusinessLogicAsyncLogConnected(
    private val businessLogic: BusinessLogic,
    private val internalWanIpCall: Boolean
) {
    suspend fun invoke() {
        Timber.d("NullSiteInvestigation: calling connection info call from asyncLogConnected")
        // updateConnectionInfo only launches a coroutine, so the refresh runs alongside the
        // logging below and is not awaited.
        businessLogic.updateConnectionInfo(internalWanIpCall)

        val currentServer = businessLogic.serversRepository.getCurrentServer()

        val connectionLogger: ConnectionLogger = businessLogic.connectionLogger
        val serverName = currentServer?.name ?: ""
        // the widget's connected subtitle names this server
        businessLogic.preferences.putString(VyprPreferences.Key.CURRENT_VPN_SERVER_NAME, serverName)
        val lastResolvedLanIp = businessLogic.preferences.getStringWithDefault(
            VyprPreferences.Key.LAST_RESOLVED_IP,
            ""
        )
        // The port is read from the application instance's preferences rather than
        // businessLogic.preferences. A missing port falls back to 0 and is logged as "0".
        val connectedPort = VpnApplication.getInstance().vyprPreferences.getInt(
            VyprPreferences.Key.PORT_LAST_CONNECTED.keyName, 0
        )

        connectionLogger.logEvent(
            ConnectionEvent(
                time = System.currentTimeMillis(),
                name = "Connect success",
                server = serverName,
                vyprIp = lastResolvedLanIp
            ).apply { port = connectedPort.toString() }
        )

        businessLogic.stateMachine.notifyConnectionState()
    }
}
