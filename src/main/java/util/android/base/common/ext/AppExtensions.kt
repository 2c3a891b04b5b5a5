package util.android.base.common.ext

import app.net.route.IpRoute
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * The routes that send all IPv4 traffic into the tunnel: the two halves of the address space, so
 * they win over the device's own default route without replacing it.
 */
fun defaultRoutes(): ArrayList<IpRoute> = arrayListOf(IpRoute("0.0.0.0", 1), IpRoute("128.0.0.0", 1))

/**
 * A numeric IP address; anything else is an IllegalArgumentException, and no name is looked up.
 */
fun parseAddress(address: String): InetAddress {
    if (address.isEmpty() || !(address.contains(':') || address.matches(Regex("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")))) {
        throw IllegalArgumentException("Not a numeric address: $address")
    }
    try {
        return InetAddress.getByName(address)
    } catch (e: UnknownHostException) {
        throw IllegalArgumentException("Not a numeric address: $address", e)
    }
}
