package com.rallerex.vyprvpn.apr.common.livedata

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import androidx.lifecycle.LiveData
import app.ui.span.getConnectedSsid
import app.database.model.WifiNetwork
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * SystemWifiNetworkLiveData emits the SSID list that can be added to our wifi configuration.
 * We get this list from the system.
 * Below Android 10 we fill this list with configured networks.
 * On Android 10 and up we add the connected network and available networks.
 */
class SystemWifiNetworkLiveData(val context: Context) : LiveData<List<WifiNetwork>>() {

    /**
     * LinkedHashSet keeps first-insertion order, so on API 29+ the connected SSID stays ahead of
     * scan results. Repeats are dropped by WifiNetwork equality.
     */
    private val networks: MutableSet<WifiNetwork> = LinkedHashSet()

    companion object {

        /**
         * Below Android 10 we add configured networks
         */
        private fun SystemWifiNetworkLiveData.addConfiguredSsids() {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val configuredNetworks = wifiManager.configuredNetworks

            // configuredNetworks may be null. Then nothing is added and an empty list is posted.
            configuredNetworks?.indices?.forEach {
                addSsid(configuredNetworks[it].SSID)
            }
        }

        /**
         * On Android 10 and up we add the connected network and available networks
         */
        private fun SystemWifiNetworkLiveData.addScanResultSsids() {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            val connectedSsid = getConnectedSsid(wifiManager)
            addSsid(connectedSsid)
            wifiManager.scanResults?.forEach {
                addSsid(it.SSID)
            }
        }
    }

    private fun addSsid(data: String?) {
        if (TextUtils.isEmpty(data)) {
            return
        }

        var wifiName = data as String
        // Strip the surrounding quotes
        if (wifiName.length >= 3 && wifiName[0] == '"') {
            wifiName = wifiName.substring(1, wifiName.length - 1)
        }
        networks.add(WifiNetwork(wifiName))
    }

    override fun onActive() {
        GlobalScope.launch {
            synchronized(networks) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        addScanResultSsids()
                    } else {
                        addConfiguredSsids()
                    }
                } catch (e: SecurityException) {
                    Timber.e(e)
                }

                // This runs on a GlobalScope worker, not the main thread, so postValue is needed here
                // and setValue would throw.
                postValue(networks.toList())
            }
        }
    }

    override fun onInactive() {
        // Emptying the set makes the next onActive rebuild the list instead of merging into stale
        // entries.
        synchronized(networks) {
            networks.clear()
        }
    }
}
