/*
 * Copies rows from two legacy SQLite databases into the new repositories, then closes and deletes
 * the old files. Both database handles are opened when the helper is constructed and shared by
 * every step through the query helper. migrate runs hosts, servers, Wi-Fi networks and per-app
 * settings in that order on an IO coroutine. The first exception skips all later steps and the
 * deletion. The handles are closed at the end of migrate however it ends, so they cannot be read
 * again afterwards.
 */
package com.rallerex.vyprvpn.apr.migration

import android.app.Application
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.database.DatabaseHelper as OldDatabaseOpenHelper
import app.database.dao.WifiNetworkDao
import app.database.model.PerAppRule
import app.database.model.TumblerHost
import app.database.model.WifiNetwork
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost.Companion.HostType
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Migrate the data in previous DB to new DB
 * Delete old databases once their data is migrated only if the migration process has been successfully conducted
 */
class MigrationHelper(
    private val application: Application,
    private val tumblerHostsRepository: TumblerHostsRepository,
    private val serversRepository: ServersRepository,
    private val perAppRepository: PerAppRepository,
    private val wifiNetworksRepository: WifiNetworkDao
) {

    /**
     * readableDatabase opens the file as soon as the helper is constructed, before migrate is
     * called.
     */
    private val oldVpnDatabase =
        (OldDatabaseOpenHelper(application, "newVpnDB")).readableDatabase

    private val moneyloggerDatabase = (OldDatabaseOpenHelper(
        application,
        "moneyloggerdb"
    )).readableDatabase


    /**
     * Returns at once without a result. The work runs in GlobalScope, so it is not cancelled with
     * any caller's lifecycle and callers cannot tell whether it succeeded.
     */
    fun migrate() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                delay(1000)
                migrateHosts()
                migrateServers()
                migrateWifiNetworks()
                migratePerAppSettings()

                // delete databases after successful migration
                oldVpnDatabase.close()
                moneyloggerDatabase.close()
                // This is reached only when all four steps finished without throwing, and both
                // handles are closed before their files are deleted.
                application.deleteDatabase("newVpnDB")
                application.deleteDatabase("moneyloggerdb")
            }
            catch(e: Exception){
                // On failure the old files are kept, but rows already inserted by earlier steps
                // stay in the new repositories.
                timber.log.Timber.d("Failed to migrate old database to room")
                oldVpnDatabase.close()
                moneyloggerDatabase.close()
            }
        }
    }

    /**
     * The table a name comes from sets its type: rows from ApiHosts become API hosts and rows from
     * DlHosts become download hosts, all inserted in one call.
     */
    private fun migrateHosts() {
        val tumblerHosts = mutableListOf<TumblerHost>()
        readHostNames("ApiHosts").forEach {
            tumblerHosts += TumblerHost(null, it, HostType.API.value, 1)
        }
        readHostNames("DlHosts").forEach {
            tumblerHosts += TumblerHost(null, it, HostType.DOWNLOAD.value, 1)
        }
        tumblerHostsRepository.tumblerDao.insertHosts(tumblerHosts)
    }

    private fun migratePerAppSettings() {
        val perAppSettingsCursor = query("PerAppSettingsTable", oldVpnDatabase)
        val perApps = mutableListOf<PerAppRule>()
        // The loop depends on query having already moved to the first row. On an empty table the
        // cursor is already after last, so an empty list is passed to replaceAll.
        while (!perAppSettingsCursor.isAfterLast) {
            // getColumnIndex returns -1 for a missing column, and reading index -1 throws, which
            // aborts the whole migration.
            val setting = perAppSettingsCursor.getInt(perAppSettingsCursor.getColumnIndex("connectionState"))
            val appName = perAppSettingsCursor.getString(perAppSettingsCursor.getColumnIndex("appName"))
            timber.log.Timber.d("Connection state of $appName is $setting")
            val packageName = perAppSettingsCursor.getString(perAppSettingsCursor.getColumnIndex("packageName"))
            // Legacy values map as follows: 2 becomes bypass and 1 becomes auto-connect. Any other
            // value, such as 0, falls back to VPN preferred.
            val connectionState = when(setting){
                2 -> PerAppSetting.BYPASS_VPN
                1 -> PerAppSetting.AUTO_CONNECT
                else -> PerAppSetting.VPN_PREFERRED
            }
            perApps.add(PerAppRule(packageName, appName, connectionState))
            perAppSettingsCursor.moveToNext()
        }
        perAppRepository.perAppDao.replaceAll(perApps)
        perAppSettingsCursor.close()
    }

    private fun migrateWifiNetworks(){
        // Wi-Fi networks come from the second legacy database, and only the ssid column is kept.
        val wifiNetworksCursor = query("wifinetworks", moneyloggerDatabase)
        val wifiNetworks = mutableListOf<WifiNetwork>()
        while (!wifiNetworksCursor.isAfterLast) {
            val ssid = wifiNetworksCursor.getString(wifiNetworksCursor.getColumnIndex("ssid"))

            wifiNetworks += WifiNetwork(ssid)
            wifiNetworksCursor.moveToNext()
        }
        wifiNetworksRepository.insertAll(wifiNetworks)
        wifiNetworksCursor.close()
    }


    /**
     * Every caller loops until isAfterLast, so the cursor must start on the first row. For an
     * empty result moveToFirst returns false and isAfterLast is already true.
     */
    private fun query(tableName: String, database: SQLiteDatabase): Cursor {
        val cursor = database.query(tableName, arrayOf("*"), null, null, null, null, null)

        cursor.moveToFirst() // move to the first row

        return cursor
    }

    private fun readHostNames(tableName: String): List<String> {
        val cursor = query(tableName, oldVpnDatabase)

        val hostnames = mutableListOf<String>()
        while (!cursor.isAfterLast) {
            // the hostname is read from the first column
            val hostname = cursor.getString(0)
            hostnames += hostname
            cursor.moveToNext()
        }
        cursor.close()
        return hostnames
    }

    /**
     * Favorites are read first, so each server's favorite flag is a lookup of its hostname in that
     * list. For example, a ServerTable row whose HostName equals the first column of any
     * FavoritesTable row gets isFavorite true.
     */
    private suspend fun migrateServers() {

        val serversCursor = query("ServerTable", oldVpnDatabase)
        val favoritesCursor = query("FavoritesTable", oldVpnDatabase)

        val servers = mutableListOf<Server>()
        val favorites = mutableListOf<String>()

        // Read all previous favorite servers
        while (!favoritesCursor.isAfterLast) {
            // the hostname is read from the first column
            val favoriteHostname = favoritesCursor.getString(0)
            favorites += favoriteHostname
            favoritesCursor.moveToNext()
        }

        while (!serversCursor.isAfterLast) {
            val hostname = serversCursor.getString(serversCursor.getColumnIndex("HostName"))

            val rank = serversCursor.getInt(serversCursor.getColumnIndex("Rank"))
            val name = serversCursor.getString(serversCursor.getColumnIndex("Name"))
            val region = serversCursor.getString(serversCursor.getColumnIndex("Region"))
            val countryCode = serversCursor.getString(serversCursor.getColumnIndex("CountryCode"))
            val type = serversCursor.getString(serversCursor.getColumnIndex("Type"))
            val ip = serversCursor.getString(serversCursor.getColumnIndex("IpAddress"))
            val baseName = serversCursor.getString(serversCursor.getColumnIndex("BaseName"))
            val chameleonIp = serversCursor.getString(serversCursor.getColumnIndex("ChameleonIp"))
            val openVpn256Ip = serversCursor.getString(serversCursor.getColumnIndex("OpenVpn256Ip"))
            // contains scans the whole list, so each server costs time proportional to the number
            // of favorites.
            val isFavorite = favorites.contains(hostname)

            val server = Server(hostname, rank, name, region, countryCode, type, ip, chameleonIp, openVpn256Ip, "",
                baseName, isFavorite, -1, 1, null, true, true, true, true, null, null)
            servers += server

            serversCursor.moveToNext()
        }
        // Both cursors are closed before the insert, so the insert only touches the new
        // repository. If an earlier line throws, these closes are skipped.
        serversCursor.close()
        favoritesCursor.close()

        serversRepository.insertServers(servers)
    }
}
