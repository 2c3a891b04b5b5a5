/*
 * Room entity for one VPN server row, keyed by hostname, holding the addresses for each protocol
 * variant, the protocol capability flags and user state such as favorite and ping latency. Derived
 * properties and helpers turn these fields into a flag image address, a short name, a rewritten
 * hostname and protocol checks, and Sort maps stored integer codes to sort orders.
 */
package com.rallerex.vyprvpn.repository.databasemodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Locale

@Entity
data class Server(
        @PrimaryKey @JvmField var hostname: String,
        @JvmField
        var rank: Int,
        @JvmField
        var name: String,
        @JvmField
        var region: String,
        @JvmField
        var countryCode: String,
        @JvmField
        var serverType: String,
        @JvmField
        var ip: String,
        @JvmField
        var ipChameleon: String,
        @JvmField
        var ipOpenVpn256: String,
        @JvmField
        var ipOpenVpn160: String,
        @JvmField
        var basename: String,
        @JvmField
        var favorite: Boolean,
        @JvmField
        var pingLatency: Int,
        @JvmField
        var chameleonVersion: Int,
        @JvmField
        var ports: String?,
        @JvmField
        var hasOpenVpn: Boolean,
        @JvmField
        var hasWireGuard: Boolean,
        @JvmField
        var hasChameleon: Boolean,
        @JvmField
        var hasChameleon2: Boolean,
        @JvmField
        var serverId: String?,
        @JvmField
        var hub: String?
) {

    /**
     * Lowercases with Locale.US so that the device locale cannot change the letters, as a Turkish
     * locale would with I.
     */
    val flagUrl: String
        get() = "https://www.vendor.example/images/vpn_flags/64/" + countryCode.toLowerCase(Locale.US) + ".png"

    val domain: String
        get() {
            // Keeps the text before the first period, so "abc.def.ghi" gives "abc", and a hostname
            // without a period is returned whole.
            val firstPeriodIndex = hostname.indexOf('.')
            return if (firstPeriodIndex == -1) hostname else hostname.substring(0, firstPeriodIndex)
        }

    fun getVyprHostname(): String {
        // Splitting on the first literal and joining with the second replaces every occurrence; a
        // hostname without the literal is returned unchanged.
        return hostname.split("vpn.vendor").joinToString("vyprvpn")
    }

    fun supportsProtocol(protocol: Int): Boolean {
        // Protocol ids: 1 Chameleon, 2 OpenVPN, 5 WireGuard
        return when (protocol) {
            1 -> hasChameleon || hasChameleon2
            2 -> hasOpenVpn
            // Any other protocol id falls back to the OpenVPN flag.
            5 -> hasWireGuard
            else -> hasOpenVpn
        }
    }

    /**
     * Only the serverType values "public" and "test" count, and the match is case-sensitive.
     */
    fun isPublicServer(): Boolean = serverType == "public" || serverType == "test"

    enum class Sort(val code: Int) {
        REGION(1), COUNTRY(2), SPEED(3);

        companion object {
            /**
             * Lookup by stored code gives null for a code with no matching constant.
             */
            val byCode = values().associateBy { it.code }
        }
    }
}
