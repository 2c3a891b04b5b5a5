package com.rallerex.vyprvpn.apr.service.businesslogic

import android.content.Context
import android.text.TextUtils
import app.database.dao.WifiNetworkDao
import com.rallerex.vyprvpn.apr.common.NetworkTestService
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun BusinessLogic.processWifiNetwork(vyprPreferences: VyprPreferences, wifiDao: WifiNetworkDao, ssid: String, context: Context, bssid: String) {
    coroutineScope {
        var ssid = ssid
        val untrusted: Int
        Timber.i("UntrustedWifi: checking if current wifi is trustworthy")
        // With the public wifi feature off, every network counts as trusted.
        if (!vyprPreferences.isPublicWifiTurnedOn()) {
            untrusted = 0
        } else {
            // The SSID is converted with ssidToName before the lookup, and that converted value is
            // what gets counted.
            ssid = NetworkTestService.ssidToName(ssid)
            // Any saved row for this SSID marks the network as trusted.
            if (wifiDao.countBySsid(ssid) != 0) {
                untrusted = 0
            } else {
                Timber.i("UntrustedWifi: wifi is not trustworthy, triggering VPN connection")
                untrusted = 1
                // This runs in a child coroutine, and coroutineScope waits for it before
                // returning.
                launch(Dispatchers.Default) {
                    NetworkTestService.sendUntrustedWifiConnect(context)
                }
            }
        }
        // Paused connections resume only on a trusted network with an empty BSSID.
        if (untrusted == 0 && TextUtils.isEmpty(bssid)) {
            val pausedReconnect = vyprPreferences.getBoolean2(VyprPreferences.Key.AUTO_RECONNECT_PAUSED, false)
            val pausedConnect = vyprPreferences.getBoolean2(VyprPreferences.Key.AUTO_CONNECT_PAUSED, false)

            // A paused reconnect takes precedence, so at most one command is sent. The flag is
            // cleared first so the same pause is not resumed twice.
            if (pausedReconnect && vyprPreferences.isAutoReconnectTurnedOn()) {
                Timber.i("UntrustedWifi: triggering VPN connection for 'paused reconnect'")
                vyprPreferences.setBoolean(VyprPreferences.Key.AUTO_RECONNECT_PAUSED, false)
                launch(Dispatchers.Default) {
                    NetworkTestService.sendReconnectCommand(context)
                }
            } else {
                if (pausedConnect && vyprPreferences.isAutoReconnectTurnedOn()) {
                    Timber.i("UntrustedWifi: triggering VPN connection for 'paused auto connect'")
                    vyprPreferences.setBoolean(VyprPreferences.Key.AUTO_CONNECT_PAUSED, false)
                    launch(Dispatchers.Default) {
                        NetworkTestService.sendBootConnect(context)
                    }
                }
            }
        }
    }
}
