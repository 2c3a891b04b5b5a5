package app.vpn.client.common.model.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

/**
 * Names the network the device is on, so a later loss can tell whether the device changed
 * networks: the Wi-Fi SSID, or the type name of any other network; empty with no network.
 */
object NetworkIds {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun currentNetworkId(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo ?: return ""
        if (!info.isConnected) return ""
        if (info.type == ConnectivityManager.TYPE_WIFI) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            val ssid = wifiManager?.connectionInfo?.ssid
            if (!ssid.isNullOrEmpty()) return "wifi:$ssid"
        }
        return info.typeName ?: ""
    }
}
