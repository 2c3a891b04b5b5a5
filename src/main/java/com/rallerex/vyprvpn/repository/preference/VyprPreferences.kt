/*
 * Keeps the app's typed settings in a Tray preferences store named "vypr_prefs" at version 1. When
 * that store is first created, it imports values from two older SharedPreferences files. onCreate
 * builds a Settings object from the old values and writes it as Gson JSON under the settings key.
 * It then turns several old flags into new integer codes and copies plain values key by key
 * through SharedPreferencesImport entries. Readers such as getSettings, getPortRangeBound,
 * getRegistryUrl and getClientDeprecatedError parse the stored JSON again on every call, and sets
 * written by putStringSet are kept as JSON array strings.
 */
package com.rallerex.vyprvpn.repository.preference

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import app.dns.ApiHosts
import com.rallerex.vyprvpn.apr.R
import app.security.PasswordCipher as Cryptography
import com.rallerex.vyprvpn.repository.apimodel.Locked
import com.rallerex.vyprvpn.repository.apimodel.NonRecurring
import com.rallerex.vyprvpn.repository.apimodel.OptVpnfw
import com.rallerex.vyprvpn.repository.apimodel.PartialAccount
import com.rallerex.vyprvpn.repository.apimodel.Ports
import com.rallerex.vyprvpn.repository.apimodel.Protocol
import com.rallerex.vyprvpn.repository.apimodel.ProtocolConfig
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.apimodel.VersionsFile
import com.rallerex.vyprvpn.repository.apimodel.Vpn
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import net.grandcentrix.tray.TrayPreferences
import net.grandcentrix.tray.core.SharedPreferencesImport
import net.grandcentrix.tray.core.TrayLog
import java.util.Random
import org.json.JSONArray
import org.json.JSONException

/**
 * Typed access to the app's preferences stored in "vypr_prefs".
 */
class VyprPreferences(context: Context) : TrayPreferences(context, "vypr_prefs", 1) {
    /**
     * This is a getter, not a stored field, so each read calls urlDefaults and rebuilds the map
     * from string resources.
     */
    val defaultUrls: Map<String, String> get() = urlDefaults()
    /**
     * Read once at construction from a boolean resource. When true, isPublicWifiTurnedOn and
     * isBlockMaliciousSitesTurnedOn always return false, and setBlockMaliciousSitesTurnedOn always
     * stores false.
     */
    val isTv = context.resources.getBoolean(R.bool.is_tv)

    /**
     * Imports the settings of the old shared preferences when they hold a valid session.
     */
    override fun onCreate(oldVersion: Int) {
        val currentServerKey = VyprPreferences.Key.CURRENT_VPN_SERVER
        // Most old values live in "VyprUserPrefs". "VyprUserPrefsPersist" holds the session flag
        // and, per the import list below, the stored user and password.
        val userPrefs = context.getSharedPreferences("VyprUserPrefs", Context.MODE_PRIVATE)
        val userPrefsPersist = context.getSharedPreferences("VyprUserPrefsPersist", Context.MODE_PRIVATE)

        // Without a stored true SessionValid flag, onCreate writes nothing, and every later read
        // falls back to its default.
        if (userPrefsPersist.getBoolean("SessionValid", false)) {
            val settings = Settings().apply {
                userId = userPrefs.getString("UserId", "")
                externalId = userPrefs.getString("ExternalId", "")
                userEmail = userPrefs.getString("SupportEmail", "")
                confirmed = userPrefs.getBoolean("confirmed", false)
                isPartialSignUp = userPrefs.getBoolean("partialSignUp", false)

                partialAccount = PartialAccount().apply {
                    locked = Locked().apply {
                        // The old fraud flag becomes the partial account's lock action:
                        // "ContactSupport" when set, null when unset or absent.
                        customAction = if (userPrefs.getBoolean("fraudLocked", false)) "ContactSupport" else null
                    }
                }

                // The registry ends up with exactly the keys of urlDefaults. Each key takes the
                // old value stored under the same resource string, or that key's default URL when
                // there is none.
                registry = defaultUrls.mapValues { userPrefs.getString(it.key, it.value)!! }

                vpn = Vpn().apply {
                    optVpnfw = OptVpnfw().apply {
                        // Both available and enabled are copied from the same old "NatFireWall"
                        // flag, so they start out equal.
                        available = userPrefs.getBoolean("NatFireWall", false)
                        enabled = userPrefs.getBoolean("NatFireWall", false)
                    }
                    accountLevelDisplay = userPrefs.getString("accountLevelDisplay", "")
                    accountLevel = userPrefs.getString("accountLevel", "")
                    platforms = userPrefs.getString("accountPlatforms", "")
                    rotationDate = userPrefs.getLong("accountRotationDate", 0)?.toLong()
                    referralLink = userPrefs.getString("referralLink", "")
                    usageBased = userPrefs.getBoolean("accountIsUBA", false)
                    usageMax = userPrefs.getLong("maxUBAData", 0)
                    remainingBytes = userPrefs.getLong("remainingUBAData", 0)

                    nonRecurring = NonRecurring().apply {
                        expired = userPrefs.getBoolean("accountIsExpired", false)
                        expiredDate = userPrefs.getLong("accountExpiredDate", 0)?.toLong()
                    }

                    // Only the old names CHAMELEON and OPENVPN256 are kept, renamed to "Chameleon"
                    // and "OpenVPN-256", and any other name is dropped. For example, {"CHAMELEON",
                    // "X"} becomes ["Chameleon"]. The list follows the iteration order of the old
                    // set.
                    userPrefs.getStringSet("AllowedProtocols", HashSet())?.let { oldProtocols ->
                        protocols = mutableListOf<String>().also { newProtocols ->
                            oldProtocols.forEach {
                                if (listOf("CHAMELEON", "OPENVPN256").contains(it)) {
                                    newProtocols.add(when(it) {
                                        "CHAMELEON" -> "Chameleon"
                                        else -> "OpenVPN-256"
                                    })
                                }
                            }
                        }
                    }

                    protocolConfig = ProtocolConfig().apply {
                        openVPN256 = Protocol().apply {
                            ports = Ports().apply {
                                // Each protocol gets a single UDP range [min, max], with 0 for a
                                // missing bound. getPortRangeBound later reads the two bounds of
                                // this first range.
                                udp = listOf(listOf(userPrefs.getInt("port_minOPENVPN256", 0), userPrefs.getInt("port_maxOPENVPN256", 0)))
                            }
                        }
                        chameleonV1 = Protocol().apply {
                            ports = Ports().apply {
                                udp = listOf(listOf(userPrefs.getInt("port_minCHAMELEON", 0), userPrefs.getInt("port_maxCHAMELEON", 0)))
                            }
                        }
                    }

                    // These flags are written straight to storage, not into Settings, and they
                    // invert the old meaning. An old isPortCustom of true becomes is_auto false,
                    // which isProtocolPortManual reads back as manual.
                    storage.put(VyprPreferences.Key.PROTOCOL_CHAMELEON_IS_AUTO.keyName, !userPrefs.getBoolean("isPortCustomCHAMELEON", false))
                    storage.put(VyprPreferences.Key.PROTOCOL_OPENVPN_256_IS_AUTO.keyName, !userPrefs.getBoolean("isPortCustomOPENVPN256", false))

                    locked = Locked().apply {
                        // Codes 1 to 6 map to the action names shown. 0, an absent code or any
                        // other value becomes "None".
                        customAction = when(userPrefs.getInt("lock_code", 0)) {
                            1 -> "Unknown"
                            2 -> "UpdateBilling"
                            3 -> "ContactSupport"
                            4 -> "ContactSales"
                            5 -> "ConfirmationRequired"
                            6 -> "AffirmationNeeded"
                            else -> "None"
                        }
                    }
                }
            }

            // The whole Settings tree is stored as one JSON string, which getSettings parses back
            // on each read.
            storage.put(Key.SETTINGS.keyName, Gson().toJsonTree(settings).toString())
            // The old sort flag defaults to true, meaning COUNTRY, so only a stored false selects
            // REGION.
            storage.put(Key.SERVER_SORT.keyName, if (!userPrefs.getBoolean("ServerListSortByCountry", true)) Server.Sort.REGION.code else Server.Sort.COUNTRY.code)
            // Only "ALTERNATIVE" maps to 2. Any other value, including the default "VYPRDNS", maps
            // to 1.
            storage.put(Key.DNS_TYPE.keyName, if (userPrefs.getString("DnsType", "VYPRDNS") == "ALTERNATIVE") 2 else 1)
            val oldProtocol = userPrefs.getString("VpnProtocol", "OPENVPN256")
            // 1 is Chameleon, 2 is OpenVPN-256
            storage.put(Key.PROTOCOL.keyName, if (oldProtocol == "CHAMELEON") 1 else 2)
            // The set object itself is passed to storage.put, not encoded through putStringSet.
            userPrefs.getStringSet("dns_servers", LinkedHashSet())?.let {
                storage.put(Key.CURRENT_DNS.keyName, it)
            }

            // Both lists come from JSON arrays in the old file. An empty result is not written, so
            // its new key stays absent, and getStringSetForKey then returns an empty set.
            val fgBlacklist = getPerAppDisconnectList(userPrefs, false)
            val bgBlacklist = getPerAppDisconnectList(userPrefs, true)
            if (!fgBlacklist.isEmpty())
                // Written as a JSON array string, the format getStringSetForKey expects.
                storage.put(Key.PER_APP_DISCONNECT_FOREGROUND_LIST.keyName, JSONArray(fgBlacklist.toTypedArray()).toString())
            if (!bgBlacklist.isEmpty())
                storage.put(Key.PER_APP_DISCONNECT_BACKGROUND_LIST.keyName, JSONArray(bgBlacklist.toTypedArray()).toString())

            // Each entry names an old file, its old key and the Tray key that receives the value.
            // The loop below processes the entries in this order.
            val migrations = arrayOf<SharedPreferencesImport>(
                SharedPreferencesImport(context, "VyprUserPrefs", "ApiHostName", Key.API_HOST_NAME.keyName),
                SharedPreferencesImport(context, "VyprUserPrefsPersist", "User", Key.EMAIL.keyName),
                SharedPreferencesImport(context, "VyprUserPrefsPersist", "Pass", Key.PASSWORD.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "InAppPurchaseSubscriptionId", Key.SUBSCRIPTION_ID.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "InAppPurchaseToken", Key.PURCHASE_TOKEN.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "FastestServerSelected", Key.IS_FASTEST_SERVER_SELECTED.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "HostName", currentServerKey.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "AnalyticsLogging", Key.IMPROVE_VYPRVPN.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "HostName", currentServerKey.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "ConnectionLogging", Key.CONNECTION_LOGGING.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "CRASH_REPORTING", Key.CRASH_REPORTING.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "AppFirstOpen", Key.FIRST_APP_OPEN.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "SettingsAutoReConnect", Key.AUTO_RECONNECT_TURNED_ON.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "SettingsConnectOnAndroidStart", Key.CONNECT_ON_ANDROID_START_TURNED_ON.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "ContentFiltering", Key.BLOCK_MALICIOUS_SITES_TURNED_ON.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "SettingsConnectOnUnknownWiFi", Key.PUBLIC_WIFI_TURNED_ON.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "DlHostName", Key.CURRENT_TUMBLER_DOWNLOAD_HOST.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "NetInfoType", Key.NETWORK_INFO_KEY.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "user_ip", Key.LAST_RESOLVED_IP.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "AlternativeDns1", Key.DNS_THIRD_PARTY_PRIMARY.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "AlternativeDns2", Key.DNS_THIRD_PARTY_SECONDARY.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "perAppEnabled", Key.CONNECTION_PER_APP_TURNED_ON.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "port_randomCHAMELEON", Key.PROTOCOL_CHAMELEON_AUTO_PORT.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "port_customCHAMELEON", Key.PROTOCOL_CHAMELEON_MANUAL_PORT.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "port_randomOPENVPN256", Key.PROTOCOL_OPENVPN_256_AUTO_PORT.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "port_customOPENVPN256", Key.PROTOCOL_OPENVPN_256_MANUAL_PORT.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "lastPortConnected", Key.PORT_LAST_CONNECTED.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "kill_switch", Key.KILL_SWITCH_TURNED_ON.keyName),
                SharedPreferencesImport(context, "VyprUserPrefs", "app_version", Key.APP_VERSION.keyName)
                )
            for (migration in migrations) {
                // Entries that fail shouldMigrate() are logged and skipped, and nothing is written for them.
                if (!migration.shouldMigrate()) {
                    TrayLog.v("not migrating $migration into $this")
                } else {
                    // A null result passes the type check below and is written under the new key
                    // like any other value.
                    val data = migration.getData()
                    // only primitive values and strings can be migrated
                    if (data !is Int && data !is String && data !is Long && data !is Float && data !is Boolean && data != null) {
                        TrayLog.w("could not migrate '${migration.previousKey}' into $this because the data type ${data.javaClass.simpleName} is invalid")
                        // A rejected type still gets onPostMigrate called, with null instead of a stored
                        // value.
                        migration.onPostMigrate(null)
                    } else {
                        val newKey = migration.trayKey
                        val oldKey = migration.previousKey
                        // This put records the old key next to the new key and the value.
                        storage.put(newKey, oldKey, data)
                        TrayLog.v("migrated '$oldKey'='$data' into $this (now: '$newKey'='$data')")
                        // onPostMigrate receives the value as read back from the new store after the write.
                        migration.onPostMigrate(storage.get(newKey))
                    }
                }
            }
        }
    }

    /**
     * Reads one of the old per-app disconnect lists: the background list when isregisterBg is
     * true, else the foreground list. The LinkedHashSet keeps first-seen order and drops repeats,
     * so '["a","b","a"]' gives {a, b}. A missing key gives an empty set. A string that is not a
     * JSON array makes the JSONArray constructor throw before anything is added, so after the
     * stack trace is printed the set is returned empty.
     */
    fun getPerAppDisconnectList(preference: SharedPreferences, isregisterBg: Boolean): MutableSet<String> {
        val stringCVSJSON = preference.getString(if (isregisterBg) "perapp_disconnect_bg_state_list" else "perapp_disconnect_fg_state_list", null)
        val result: MutableSet<String> = LinkedHashSet()
        if (stringCVSJSON != null) {
            try {
                val jarray = JSONArray(stringCVSJSON)
                for (i in 0 until jarray.length()) {
                    // optString coerces a non-string entry to text instead of throwing.
                    val packageName = jarray.optString(i)
                    result.add(packageName)
                }
            } catch (jsonEx: JSONException) {
                jsonEx.printStackTrace()
            }
        }
        return result
    }

    /**
     * keyName is the exact string stored in Tray, so renaming one leaves values saved under the
     * old name unreachable. The key property and getKeyName return that same string.
     */
    enum class Key(@JvmField val keyName: String) {
        VERSIONS_FILE("versions_file"),
        API_HOST_NAME("api_host_name"),
        EMAIL("email"),
        PASSWORD("password"),
        TEMPORARY_EMAIL("temporary_email"),
        TEMPORARY_PASSWORD("temporary_password"),
        SETTINGS("settings"),
        SUBSCRIPTION_ID("subscription_id"),
        PURCHASE_TOKEN("purchase_token"),
        IS_FASTEST_SERVER_SELECTED("is_fastest_server_selected"),
        CURRENT_VPN_SERVER("current_vpn_server"),
        CURRENT_VPN_SERVER_NAME("current_vpn_server_name"),
        PORT_LAST_CONNECTED("port_last_connected"),
        SERVER_SORT("server_sort"),
        PUBLIC_WIFI_TURNED_ON("public_wifi_turned_on"),
        BLOCK_MALICIOUS_SITES_TURNED_ON("block_malicious_sites_turned_on"),
        DNS_TYPE("dns_type"),
        DNS_THIRD_PARTY_PRIMARY("dns_third_party_primary"),
        DNS_THIRD_PARTY_SECONDARY("dns_third_party_secondary"),
        AUTO_RECONNECT_TURNED_ON("auto_reconnect_turned_on"),
        CONNECT_ON_ANDROID_START_TURNED_ON("connect_on_android_start_turned_on"),
        CONNECTION_PER_APP_TURNED_ON("connection_per_app_turned_on"),
        KILL_SWITCH_TURNED_ON("kill_switch_turned_on"),
        PROTOCOL("protocol_type"),
        PROTOCOL_LAST_CONNECTION("protocol_type_last_connection"),
        PROTOCOL_CHAMELEON_IS_AUTO("chameleon_is_auto"),
        PROTOCOL_CHAMELEON_AUTO_PORT("chameleon_auto_port"),
        PROTOCOL_CHAMELEON_MANUAL_PORT("chameleon_manual_port"),
        PROTOCOL_OPENVPN_256_IS_AUTO("openvpn_256_is_auto"),
        PROTOCOL_OPENVPN_256_AUTO_PORT("openvpn_256_auto_port"),
        PROTOCOL_OPENVPN_256_MANUAL_PORT("openvpn_256_manual_port"),
        NETWORK_INFO_KEY("network_info_key"),
        LAST_CONNECTION_START_REASON("last_connection_start_reason"),
        LAST_CONNECTION_END_REASON("last_connection_end_reason"),
        CONNECTED_SERVER_COUNTRY_CODE("connected_server_country_code"),
        IMPROVE_VYPRVPN("improve_vyprvpn"),
        CRASH_REPORTING("crash_reporting"),
        CONNECTION_LOGGING("connection_log"),
        MTU_RUNNING("mtu_running"),
        MTU_RESULTS("mtu_results"),
        MTU("mtu"),
        FIRST_3_DOT_O_RUN("first_3_dot_o_run"),
        FIRST_APP_OPEN("first_app_open"),
        OPENVPN_LOGGER_STATE("openvpn_logger_state"),
        CURRENT_DNS("current_dns"),
        AUTO_CONNECT_PAUSED("auto_connect_paused"),
        AUTO_RECONNECT_PAUSED("auto_reconnect_paused"),
        CURRENT_NETWORK_CONNECTED("current_network_connected"),
        CURRENT_TUMBLER_DOWNLOAD_HOST("current_tumbler_download_host"),
        LAST_RESOLVED_IP("last_resolved_ip"),
        MIXPANEL_DISTINCT_ID("mixpanel_distinct_id"),
        PER_APP_DISCONNECT_FOREGROUND_LIST("per_app_disconnect_foreground_list"),
        PER_APP_DISCONNECT_BACKGROUND_LIST("per_app_disconnect_background_list"),
        LAST_TRIGGERED_APP("last_triggered_app"),
        USER_SESSION_COUNT_FOR_CURRENT_VERSION("user_session_count_for_current_version"),
        APP_VERSION("app_version"),
        RATING_REMIND_ME_LATER("remind_me_later"),
        SUCCESSFUL_CONNECTION_COUNT("successful_connection_count"),
        WIREGUARD_CONNECTION("wireguard_connection"),
        LAST_RESOLVED_USER_PHYSICAL_IP("last_resolved_user_physical_ip"),
        TROUBLESHOOT_FIRST_PROTOCOL_TRIED("troubleshoot_first_protocol"),
        TROUBLESHOOT_LAST_PROTOCOL_TRIED("troubleshoot_last_protocol");

        val key: String get() = keyName

        fun getKeyName(): String = keyName
    }

    fun clearNetworkInfoKey() {
        // Writes an empty string rather than removing the entry, so hasKey still reports the key
        // as present.
        put(Key.NETWORK_INFO_KEY.keyName, "")
    }

    /**
     * Until a host is stored, the first entry of ApiHosts.apiHostnames is used.
     * getCurrentTumblerDownloadHost works the same way with the first CDN host name.
     */
    fun getApiHostName(): String = getStringWithDefault(Key.API_HOST_NAME, ApiHosts.apiHostnames[0])

    fun getCurrentTumblerDownloadHost(): String = getStringWithDefault(Key.CURRENT_TUMBLER_DOWNLOAD_HOST, ApiHosts.cdnHostnames[0])

    /**
     * Forwards a Key to Tray's string-keyed getBoolean. Many of the getters and aliases below
     * route through this method.
     */
    fun getBoolean2(key: Key, defValue: Boolean): Boolean = getBoolean(key.keyName, defValue)

    fun getInt(key: Key, defValue: Int): Int = getInt(key.keyName, defValue)

    /**
     * Only the codes 1, 2 and 5 are passed through. Any other stored value gives 2, the same as
     * the default when nothing is stored. For example, a stored 3 returns 2.
     */
    fun getProtocolType(): Int {
        val type= getInt(Key.PROTOCOL, 2)
        // protect against invalid (outdated) protocol type
        if (type != 2 &&
            type != 1 &&
            type != 5) {
            return 2
        }
        return type
    }

    /**
     * Type 1 selects the Chameleon keys, and every other type, 5 included, selects the OpenVPN-256
     * keys. isPortCustom picks the manual key rather than the automatic one.
     */
    fun getProtocolPort(protocolType: Int, isPortCustom: Boolean): Int {
        val portPreferenceKey = when (protocolType) {
            1 -> {
                if (isPortCustom)
                    Key.PROTOCOL_CHAMELEON_MANUAL_PORT
                else Key.PROTOCOL_CHAMELEON_AUTO_PORT
            }
            else -> {
                if (isPortCustom)
                    Key.PROTOCOL_OPENVPN_256_MANUAL_PORT
                else
                    Key.PROTOCOL_OPENVPN_256_AUTO_PORT
            }
        }
        // a custom port falls back to a random port in 15001..20000
        return getInt(portPreferenceKey, 
            if (isPortCustom)
                Random().nextInt(5000) + 15001
            else -1 )
    }

    /**
     * Returns one end of the protocol's first UDP range: index 0 when isMin is true, index 1
     * otherwise. For example, udp [[1000, 2000]] gives 1000 for the minimum and 2000 for the
     * maximum. Type 1 reads chameleonV2 only when the protocols list contains "Chameleon:v2" and
     * that config is present, otherwise chameleonV1. Type 2 reads openVPN256, and any other type
     * reads openVPN160.
     */
    fun getPortRangeBound(protocolType: Int, isMin: Boolean): Int {
        val min = 0
        val max = 1

        val settings = getSettings()
        settings?.vpn?.protocolConfig?.let { protocolConfig ->
            var portRange: IntArray? = null
            when (protocolType) {
                1 -> {
                    if (settings.vpn?.protocols?.contains("Chameleon:v2") == true &&
                        protocolConfig.chameleonV2 != null)
                        protocolConfig.chameleonV2.ports.udp.let {
                            if (it.isNotEmpty() && it[0].size > 1) {
                                portRange = intArrayOf(it[0][0], it[0][1])
                            }
                        }
                    else
                        protocolConfig.chameleonV1.ports.udp.let {
                            if (it.isNotEmpty() && it[0].size > 1) {
                                portRange = intArrayOf(it[0][0], it[0][1])
                            }
                        }
                }
                2 -> protocolConfig.openVPN256.ports.udp.let {
                    if (it.isNotEmpty() && it[0].size > 1) {
                        portRange = intArrayOf(it[0][0], it[0][1])
                    }
                }
                else -> protocolConfig.openVPN160.ports.udp.let {
                    if (it.isNotEmpty() && it[0].size > 1) {
                        portRange = intArrayOf(it[0][0], it[0][1])
                    }
                }
            }
            // This return exits getPortRangeBound itself from inside the let block.
            portRange?.let { return it [if (isMin) min else max] }
        }

        // This is reached when there is no Settings or protocolConfig, or when the first range has
        // fewer than two numbers. It returns a random port in 15001..20000 for either bound, so
        // the minimum and maximum can come out in either order.
        return Random().nextInt(5000) + 15001
    }

    /**
     * A missing key or a stored null both come back as an empty string.
     */
    fun getString2(key: Key): String = getString(key.keyName, "") ?: ""

    /**
     * The default covers a missing key, but a stored null still becomes an empty string, not
     * defValue.
     */
    fun getStringWithDefault(key: Key, defValue: String): String = getString(key.keyName, defValue) ?: ""

    fun getStringSet(key: Key): Set<String> = getStringSetForKey(key.keyName)

    /**
     * A missing key returns an empty set without parsing. Otherwise the stored string is parsed as
     * a JSON array, and toSet keeps its order while merging repeats. A value that is not a JSON
     * array makes the JSONArray constructor throw.
     */
    fun getStringSetForKey(key: String): Set<String> {
        val json = if (storage.get(key) != null) {
            getString(key)
        }
        else {
            return emptySet()
        }
        val jsonArray = JSONArray(json)

        val items = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            items.add(jsonArray.getString(i))
        }

        return items.toSet()
    }

    /**
     * The argument is a string resource id, and its text is the registry key. The URL comes from
     * the stored Settings registry first, then urlDefaults, then an empty string.
     */
    fun getRegistryUrl(key: Int): String {
        val url = context.getString(key)
        return getSettings()?.registry?.get(url) ?: defaultUrls[url] ?: ""
    }

    /**
     * An absent key reaches Gson as an empty string, for which fromJson returns null. Malformed
     * JSON and class-change errors are logged and also give null, so callers must handle a missing
     * Settings.
     */
    fun getSettings(): Settings? {
        val settingsJson = getStringWithDefault(Key.SETTINGS, "")
        return try {
            Gson().fromJson(settingsJson, Settings::class.java)
        } catch (e: IncompatibleClassChangeError) {
            timber.log.Timber.e(e)
            null
        } catch (e: JsonSyntaxException) {
            timber.log.Timber.e(e)
            null
        }
    }

    /**
     * A null or empty string returns null without calling Gson, and malformed JSON is logged and
     * also gives null.
     */
    fun getVersionsFile(): VersionsFile? {
        val json = getString(Key.VERSIONS_FILE.keyName, null)
        if (json.isNullOrEmpty())
            return null
        return try {
            Gson().fromJson(json, VersionsFile::class.java)
        } catch (e: JsonSyntaxException) {
            timber.log.Timber.e(e)
            null
        }
    }

    /**
     * Auto-reconnect defaults to on. isFastestServerSelected also defaults to true, while the kill
     * switch defaults to false.
     */
    fun isAutoReconnectTurnedOn(): Boolean = getBoolean2(Key.AUTO_RECONNECT_TURNED_ON, true)

    /**
     * True only when the device runs below Android O, is not a TV, and the stored flag is true.
     */
    fun isBlockMaliciousSitesTurnedOn(): Boolean = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && (!isTv) && getBoolean2(Key.BLOCK_MALICIOUS_SITES_TURNED_ON, false)

    fun isFastestServerSelected(): Boolean = getBoolean2(Key.IS_FASTEST_SERVER_SELECTED, true)

    fun isKillSwitchTurnedOn(): Boolean = getBoolean2(Key.KILL_SWITCH_TURNED_ON, false)

    /**
     * True when the protocol's port is set by hand: the negation of the stored automatic flag.
     * Type 1 reads the Chameleon flag and every other type reads the OpenVPN-256 flag.
     */
    fun isProtocolPortManual(protocolType: Int): Boolean =
        !if (protocolType == 1) getBoolean2(Key.PROTOCOL_CHAMELEON_IS_AUTO, true)
        else getBoolean2(Key.PROTOCOL_OPENVPN_256_IS_AUTO, true)

    /**
     * On a TV this is always false, whatever was stored.
     */
    fun isPublicWifiTurnedOn(): Boolean = getBoolean2(Key.PUBLIC_WIFI_TURNED_ON, false) && !isTv

    fun putInt(key: Key, value: Int) {
        put(key.keyName, value)
    }

    fun putString(key: Key, value: String) {
        put(key.keyName, value)
    }

    fun putBoolean(key: Key, value: Boolean) {
        put(key.keyName, value)
    }

    /**
     * Stores the set as a JSON array string, so {"a", "b"} becomes ["a","b"]. getStringSetForKey
     * reads this format back.
     */
    fun putStringSet(key: String, set: Set<String>) {
        val jsonArray = JSONArray(set.toTypedArray())
        val json = jsonArray.toString()
        put(key, json)
    }

    /**
     * The stored password is decrypted with the email read from EMAIL, also when the temporary
     * password is chosen. savePassword encrypts with the email it is given, so the two sides use
     * the same email only while EMAIL holds that value.
     */
    fun readDecryptedPassword(useTemporaryCreds: Boolean = false): String = Cryptography.decrypt(getString2(if (useTemporaryCreds) Key.TEMPORARY_PASSWORD else Key.PASSWORD), getString2(Key.EMAIL))

    fun savePassword(email: String, password: String, useTemporaryCreds: Boolean) =
        putString(if (useTemporaryCreds) Key.TEMPORARY_PASSWORD else Key.PASSWORD, Cryptography.encrypt(password, email))

    /**
     * Reports whether the key exists, so a key holding an empty string still counts as present.
     */
    fun hasKey(key: Key): Boolean = contains(key.keyName)

    /**
     * On a TV the flag is always stored as false.
     */
    fun setBlockMaliciousSitesTurnedOn(isTurnedOn: Boolean) = putBoolean(Key.BLOCK_MALICIOUS_SITES_TURNED_ON, isTurnedOn && !isTv)

    fun setProtocol(protocol: Int) {
        putInt(Key.PROTOCOL, protocol)
    }

    fun setKillSwitchTurnedOn(isTurnedOn: Boolean) = putBoolean(Key.KILL_SWITCH_TURNED_ON, isTurnedOn)

    // The forms the callers use for the same reads and writes.
    fun getString(key: Key): String = getString2(key)

    fun getStringValue(key: Key): String = getString2(key)

    fun getBoolean(key: Key, defValue: Boolean): Boolean = getBoolean2(key, defValue)

    fun getIntValue(key: Key, defValue: Int): Int = getInt(key, defValue)

    fun getBooleanValue(key: Key, defValue: Boolean): Boolean = getBoolean2(key, defValue)

    fun putString(key: String, value: String) {
        put(key, value)
    }

    fun putInt(key: String, value: Int) {
        put(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        put(key, value)
    }

    fun setString(key: String, value: String) = putString(key, value)

    fun setStringValue(key: Key, value: String) = putString(key, value)

    fun setInt(key: String, value: Int) = putInt(key, value)

    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

    fun setBoolean(key: Key, value: Boolean) = putBoolean(key, value)

    /**
     * remove and removeKey both forward the Key's keyName to Tray's string-keyed remove.
     */
    fun remove(key: Key) = remove(key.keyName)

    fun removeKey(key: Key) = remove(key.keyName)

    fun isKillSwitchEnabled(): Boolean = isKillSwitchTurnedOn()

    fun isContentBlockingEnabled(): Boolean = isBlockMaliciousSitesTurnedOn()

    /**
     * Maps each URL's registry-key resource string to the resource holding its default URL.
     * onCreate uses it to seed the registry, and getRegistryUrl uses it as a fallback.
     */
    fun urlDefaults(): Map<String, String> {
        return mapOf(
            context.getString(R.string.url_control_panel) to context.getString(R.string.url_control_panel_default),
            context.getString(R.string.url_control_panel_auth) to context.getString(R.string.url_control_panel_auth_default),
            context.getString(R.string.url_control_panel_forgot_password) to context.getString(R.string.url_control_panel_forgot_password_default),
            context.getString(R.string.url_control_panel_vpn_manage) to context.getString(R.string.url_control_panel_vpn_manage_default),
            context.getString(R.string.url_support) to context.getString(R.string.url_support_default),
            context.getString(R.string.url_support_email) to context.getString(R.string.url_support_email_default),
            context.getString(R.string.url_terms_of_service) to context.getString(R.string.url_terms_of_service_default),
            context.getString(R.string.url_vpn_upgrade) to context.getString(R.string.url_vpn_upgrade_default)
        )
    }

    /**
     * The client-deprecation error: the stored versions file's minimum supported version when this
     * app's version is older than it, else an empty string.
     */
    fun getClientDeprecatedError(): String {
        // Returns an empty string when no versions file is stored or it has no minimum version.
        val minVersion = getVersionsFile()?.minSupportedVersion ?: return ""
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: return ""
        // Each dot-separated part is compared as a number, and a part that is not a number counts
        // as 0, so "2.1-beta" gives [2, 0].
        val app = appVersion.split('.').map { it.toIntOrNull() ?: 0 }
        val min = minVersion.split('.').map { it.toIntOrNull() ?: 0 }
        // The shorter version is padded with zeros. Comparing app "2.1" with minimum "2.1.3"
        // reaches index 2, where 0 < 3, so the method returns "2.1.3". Equal versions fall through
        // to an empty string.
        for (i in 0 until maxOf(app.size, min.size)) {
            val (a, m) = app.getOrElse(i) { 0 } to min.getOrElse(i) { 0 }
            if (a != m) return if (a < m) minVersion else ""
        }
        return ""
    }
}
