package lib.shared.base.util.extensions

import android.content.Context
import android.net.ConnectivityManager
import com.rallerex.vyprvpn.apr.VpnApplication

/**
 * The DNS servers of the network the device is on, as host addresses; empty when there is none.
 */
fun getDns(): Set<String> {
    val connectivityManager = VpnApplication.InstanceHolder.getInstance()
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return emptySet()
    val network = connectivityManager.activeNetwork ?: return emptySet()
    return connectivityManager.getLinkProperties(network)?.dnsServers
        ?.mapNotNull { it.hostAddress }?.toSet() ?: emptySet()
}
