/*
 * Worker that reads the stored connection settings and sends them as one "Settings Status"
 * Mixpanel event, but only once the account is ready. The preferences, account and analytics
 * managers are taken from the VpnApplication singleton when the worker is built. The companion
 * gives callers a route to the scheduling function.
 */
package com.rallerex.vyprvpn.apr.common.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.MixpanelEvent
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import timber.log.Timber

class SettingsStatusWorker(context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {
    private val vyprPreferences = VpnApplication.instance.vyprPreferences
    private val accountManager = VpnApplication.instance.accountManager
    private val mixpanelManager = VpnApplication.instance.mixpanelManager

    companion object {
        /**
         * The fully qualified call is needed. An unqualified scheduleSettingsStatusEvent here
         * would resolve to this same companion function and call itself forever.
         */
        fun scheduleSettingsStatusEvent(context: Context) = com.rallerex.vyprvpn.apr.common.workers.scheduleSettingsStatusEvent(context)
    }

    override suspend fun doWork(): Result {
        Timber.d("Start settings analytics event worker")
        // A not-ready account returns failure rather than retry, so that run sends no event. The
        // periodic schedule itself stays in place.
        if (!accountManager.isAccountReady) return Result.failure()

        val protocolType = vyprPreferences.getProtocolType()
        // Only 1 and 5 get their own labels. For example, a stored 1 gives "Chameleon", while 0, 3
        // or any other value gives "OpenVPN-256".
        val protocol = when (protocolType) {
            1 -> "Chameleon"
            5 -> "WireGuard"
            else -> "OpenVPN-256"
        }
        // True when DNS_TYPE is 1, and also when the key is absent, since the default is 1. Any
        // other stored value gives false.
        val vyprDNS = vyprPreferences.getInt(Key.DNS_TYPE.keyName, 1) == 1

        // Boolean settings without their own accessor are read by key, with false as the default.
        // A missing key is therefore reported as off.
        mixpanelManager.trackSafely(
            MixpanelEvent(
                MixpanelEvent.Builder("Settings Status")
                    .putBoolean("auto reconnect", vyprPreferences.isAutoReconnectTurnedOn())
                    .putBoolean(
                        "connect on boot",
                        vyprPreferences.getBoolean(
                            Key.CONNECT_ON_ANDROID_START_TURNED_ON.keyName,
                            false
                        )
                    )
                    .putBoolean("connect on untrusted wifi", vyprPreferences.isPublicWifiTurnedOn())
                    .put("protocol", protocol)
                    .putBoolean("VyprDNS", vyprDNS)
                    .putBoolean("content blocking", vyprPreferences.isBlockMaliciousSitesTurnedOn())
                    .putBoolean("kill switch", vyprPreferences.isKillSwitchTurnedOn())
                    .putBoolean(
                        "per app",
                        vyprPreferences.getBoolean(
                            Key.CONNECTION_PER_APP_TURNED_ON.keyName,
                            false
                        )
                    )
            )
        )

        return Result.success()
    }
}
