package app.net.route

/**
 * A route for the VPN interface: a network address and its prefix length.
 */
data class IpRoute(@JvmField val address: String, @JvmField val prefixLength: Int)
