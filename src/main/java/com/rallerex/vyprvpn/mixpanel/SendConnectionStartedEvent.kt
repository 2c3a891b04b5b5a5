/*
 * Reports the outcome of a connection attempt to Mixpanel as a "Connection Started" event, sending
 * it at most once per connection. In a GlobalScope coroutine it loads the current server and skips
 * the report when that server is missing or not public. It then claims the report by swapping
 * connectionState2.state to -1 under a lock. It gathers timing, MTU, protocol and preference
 * values into the event and tracks it. Finally it stores "null" as the start reason and records
 * the protocol that was used.
 */
package com.rallerex.vyprvpn.mixpanel

import android.text.TextUtils
import app.analytics.ConnectionState2
import app.analytics.MixpanelEvent
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Date

fun MixpanelHelper.sendConnectionStartedEvent(
    connectionState2: ConnectionState2,
    startTime: Long,
    debugMessage: DebugMessage?,
    protocol: Int,
    port: Int,
    connectionResult: MixpanelHelper.ConnectionResult,
    connectionTag: String
) {
    GlobalScope.launch {
        val key = VyprPreferences.Key.LAST_CONNECTION_START_REASON
        // No event is sent when no current server is stored.
        val server: Server? = serversRepository.getCurrentServer()
        if (server != null) {
            if (server.isPublicServer()) {
                // A state of -1 means this connection was already reported; read and set to -1 under
                // the lock on connectionState2, so only one caller sends the event; its message is
                // read first, while the state still holds the result.
                var errorMessage: String? = null
                val isStateNone = synchronized(connectionState2) {
                    val wasNone = connectionState2.state == -1
                    errorMessage = connectionState2.errorMessage
                    connectionState2.state = -1
                    wasNone
                }
                if (!isStateNone) {
                    // Here startTime must be wall-clock milliseconds from Date, unlike the
                    // elapsedRealtime clock used by the short-connection event. For example, 12900
                    // ms elapsed is reported as 12.
                    val totalTimeSeconds =
                        (Date().time - startTime) / 1000

                    // An empty stored MTU becomes "undefined", and that value also sets the
                    // "optimize mtu state" flag further down.
                    var mtu: String = preferences
                        .getString(VyprPreferences.Key.MTU.keyName, "") // get MTU
                    if (TextUtils.isEmpty(mtu)) {
                        mtu = "undefined"
                    }

                    Timber.tag("SERLOG").d(
                        "Sending connection started mixpanel event: %s, debug message: %s, verbose: %s",
                        errorMessage,
                        debugMessage?.messageLabel,
                        debugMessage?.format()
                    )

                    val builder = MixpanelEvent.Builder("Connection Started").apply{
                        put("server hostname", server.domain)
                        put("server IP", server.ip)
                        put(
                            "protocol", when (protocol) {
                                1 -> {
                                    if (server.chameleonVersion == 2)
                                        "Chameleon:v2"
                                    else
                                        "Chameleon"
                                }
                                5 -> "WireGuard"
                                else -> "OpenVPN-256"
                            }
                        )
                        putBoolean(
                            "fastest server",
                            preferences
                                .getBoolean2(VyprPreferences.Key.IS_FASTEST_SERVER_SELECTED, true)
                        )
                        putInt("port", port)
                        put("connection result", connectionResult.label)
                        // This uses the message captured inside the lock, so it matches the state
                        // this caller claimed.
                        put("result message", errorMessage)
                        put("debug message", debugMessage?.messageLabel)
                        put("debug message - verbose", debugMessage?.format())
                        put("time to connect", "$totalTimeSeconds")
                        put("connection tag", connectionTag)
                        putBoolean(
                            "optimize mtu state",
                            mtu != "undefined"
                        )
                        put("optimize mtu value", mtu)
                        put(
                            "start reason",
                            preferences.getStringWithDefault(key, "")
                        )
                    }

                    mixpanelManager.trackSafely(MixpanelEvent(builder))
                    // After this write, the next event reports "null" as its start reason unless a
                    // new reason is stored first.
                    preferences.putString(key, "null")
                    // The protocol is saved only when an event was actually sent for a public
                    // server.
                    preferences.putInt(VyprPreferences.Key.PROTOCOL_LAST_CONNECTION, protocol)
                    // Reset the state so the event is sent only once per connection
                    Timber.tag("SERLOG").d("Setting state = %s", -1)
                    connectionState2.state = -1
                }
            }
        }
    }
}
