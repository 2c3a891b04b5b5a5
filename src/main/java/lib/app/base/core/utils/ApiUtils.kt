package lib.app.base.core.utils

import com.google.gson.Gson
import com.rallerex.vyprvpn.repository.apimodel.Location
import com.rallerex.vyprvpn.repository.databasemodel.Server

/**
 * Turns the API's locations into the server rows the database keeps.
 */
object ApiUtils {

    /**
     * Text columns the API leaves out are stored as "". The protocols list gives the support
     * flags; chameleonVersion is 2 when the account's location offers "Chameleon:v2". ports holds
     * the UDP ranges of the Chameleon v2 config as a JSON array of [first, last] pairs.
     */
    @JvmStatic
    fun locationsToSever(locations: List<Location>): List<Server> = locations.map { location ->
        val protocols = location.protocols ?: emptyList<String>()
        val config = location.protocolConfig
        Server(
            location.hostname ?: "",
            location.rank?.toIntOrNull() ?: 0,
            location.name ?: "",
            location.region ?: "",
            location.countryCode ?: "",
            location.serverType ?: "",
            location.ip ?: "",
            config?.chameleonV2?.ip ?: config?.chameleonV1?.ip ?: "",
            config?.openVPN256?.ip ?: "",
            config?.openVPN160?.ip ?: "",
            location.basename ?: "",
            false,
            0,
            if (protocols.contains("Chameleon:v2")) 2 else 1,
            config?.chameleonV2?.ports?.udp?.let { Gson().toJson(it) },
            protocols.contains("OpenVPN-256") || protocols.contains("OpenVPN-160"),
            protocols.contains("WireGuard"),
            protocols.contains("Chameleon"),
            protocols.contains("Chameleon:v2"),
            location.serverId,
            location.hub
        )
    }
}
