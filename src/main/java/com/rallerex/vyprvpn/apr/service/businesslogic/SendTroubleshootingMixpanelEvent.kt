/*
 * Sends an Automatic Troubleshooting analytics event that names the protocol tried first and, on
 * success, the protocol tried last.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import app.analytics.MixpanelEvent
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository

internal fun BusinessLogic.sendTroubleshootingMixpanelEvent(serversRepository: ServersRepository, vyprPreferences: VyprPreferences, succeeded: Boolean) {
    val server = serversRepository.getCurrentServer()
    // Without a current server, no event is sent.
    if (server == null) {
        return
    }
    val serverType = server.serverType
    // An unset protocol key defaults to 2, which maps to OpenVPN-256. 1 maps to Chameleon, or to
    // Chameleon:v2 when the server's chameleonVersion is 2, and 5 maps to WireGuard.
    val firstProtocol = vyprPreferences.getInt(VyprPreferences.Key.TROUBLESHOOT_FIRST_PROTOCOL_TRIED.keyName, 2)
    var originalProtocol = when (firstProtocol) {
        1 -> if (server.chameleonVersion == 2) "Chameleon:v2" else "Chameleon"
        5 -> "WireGuard"
        else -> "OpenVPN-256"
    }
    val builder = MixpanelEvent.Builder("Automatic Troubleshooting")
    builder.put("Original Protocol", originalProtocol)
    builder.putBoolean("Failed Connection", !succeeded)
    // Example: first protocol 1 on a version-2 server, last protocol 5 and success give Original
    // Protocol Chameleon:v2, Failed Connection false and Success Protocol WireGuard. A failure
    // gives Success Protocol None.
    if (succeeded) {
        val postTroubleshootingLastProtocol = vyprPreferences.getInt(VyprPreferences.Key.TROUBLESHOOT_LAST_PROTOCOL_TRIED.keyName, 2)
        var successProtocol: String?
        successProtocol = when (postTroubleshootingLastProtocol) {
            1 -> if (server.chameleonVersion == 2) "Chameleon:v2" else "Chameleon"
            5 -> "WireGuard"
            else -> "OpenVPN-256"
        }
        builder.put("Success Protocol", successProtocol)
    } else {
        builder.put("Success Protocol", "None")
    }
    VpnApplication.getInstance().mixpanelManager.trackSafely(MixpanelEvent(builder))
}
