/*
 * Records a Disconnect event for the current server in the application's connection logger. The
 * event is stamped with the current time and carries the cause and the caller's timestamp.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import app.database.model.ConnectionEvent
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.ConnectionCause
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository

internal suspend fun BusinessLogic.logDisconnect(serversRepository: ServersRepository, vyprPreferences: VyprPreferences, cause: ConnectionCause, timeStamp: Long) {
    val currentServer = serversRepository.getCurrentServer()
    val wgEnabled: Int = vyprPreferences.getProtocolType()
    // Maps the stored protocol type: 5 gives WIREGUARD, 1 gives CHAMELEON and any other value
    // gives OPENVPN256. With no current server, nothing is logged.
    val protocol: String = when (wgEnabled)
    {
        5 -> "WIREGUARD"
        1 -> "CHAMELEON"
        else -> "OPENVPN256"
    }
    if (currentServer != null) {
        VpnApplication.getInstance().connectionLogger.logEvent(
            ConnectionEvent(
                System.currentTimeMillis(), "Disconnect", currentServer.name + " " + currentServer.ip, protocol, null, null, null, cause.toString(), null, null, null, timeStamp, null, null, null, null, null
            )
        )
    }
}
