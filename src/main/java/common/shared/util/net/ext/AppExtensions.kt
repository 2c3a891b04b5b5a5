package common.shared.util.net.ext

import android.content.Context
import android.net.ConnectivityManager
import com.rallerex.vyprvpn.apr.VpnApplication
import java.net.InetAddress

/**
 * The first DNS server of the network the device is on, or null when there is none.
 */
fun getLocalDnsAddress(): InetAddress? {
    val connectivityManager = VpnApplication.InstanceHolder.getInstance()
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return null
    val network = connectivityManager.activeNetwork ?: return null
    return connectivityManager.getLinkProperties(network)?.dnsServers?.firstOrNull()
}

/**
 * The /24 network an IPv4 address belongs to ("192.168.1.7" gives "192.168.1.0"); null for
 * anything that is not an IPv4 address.
 */
fun toNetworkAddress(address: String?): String? {
    val parts = address?.split('.') ?: return null
    if (parts.size != 4 || parts.any { it.toIntOrNull() !in 0..255 }) return null
    return parts.take(3).joinToString(".") + ".0"
}

