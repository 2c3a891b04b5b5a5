/*
 * Builds the legacy SQLite databases and shared preference files an older install leaves behind.
 * It then checks that the preferences class reads the old values and that MigrationHelper moves
 * servers, favourites, hosts, Wi-Fi networks and per-app settings into the current database. The
 * test waits until the legacy database file is gone and only then queries the new database on a
 * worker thread.
 */
package com.rallerex.vyprvpn.apr.migration

import android.database.sqlite.SQLiteDatabase
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost.Companion.HostType
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.openDatabase
import testing.resetDatabase
import testing.waitFor
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class MigrationHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = app.resetDatabase()

    /**
     * Creates a plain SQLite file under the app's database directory, making the directory first,
     * and runs each statement in order; use closes the database afterwards so the migration can
     * open it.
     */
    private fun legacyDatabase(name: String, vararg statements: String) {
        val file = app.getDatabasePath(name).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db -> statements.forEach { db.execSQL(it) } }
    }

    @Test
    fun legacyDatabasesAndPreferencesAreCarriedOver() {
        // Each legacy table holds one row. fr1.legacy.example is both a server and a favourite,
        // and the per-app row's connectionState 2 is expected to come out as BYPASS_VPN.
        legacyDatabase("newVpnDB",
            "CREATE TABLE ApiHosts (host TEXT)", "INSERT INTO ApiHosts VALUES ('api.legacy.example')",
            "CREATE TABLE DlHosts (host TEXT)", "INSERT INTO DlHosts VALUES ('dl.legacy.example')",
            "CREATE TABLE FavoritesTable (host TEXT)", "INSERT INTO FavoritesTable VALUES ('fr1.legacy.example')",
            "CREATE TABLE ServerTable (HostName TEXT, Rank INTEGER, Name TEXT, Region TEXT, CountryCode TEXT, Type TEXT, IpAddress TEXT, BaseName TEXT, ChameleonIp TEXT, OpenVpn256Ip TEXT)",
            "INSERT INTO ServerTable VALUES ('fr1.legacy.example', 2, 'Paris', 'Europe', 'FR', 'public', '10.0.0.9', 'fr1', '10.0.0.8', '10.0.0.7')",
            "CREATE TABLE PerAppSettingsTable (packageName TEXT, appName TEXT, connectionState INTEGER)",
            "INSERT INTO PerAppSettingsTable VALUES ('org.example.bank', 'Bank', 2)")
        legacyDatabase("moneyloggerdb", "CREATE TABLE wifinetworks (ssid TEXT)", "INSERT INTO wifinetworks VALUES ('Cafe')")
        // commit writes synchronously, so the values are on disk before the preferences object
        // reads them.
        app.getSharedPreferences("VyprUserPrefsPersist", 0).edit().putBoolean("SessionValid", true).putString("User", "old@example.com").commit()
        app.getSharedPreferences("VyprUserPrefs", 0).edit().putString("SupportEmail", "old@example.com")
            .putString("VpnProtocol", "CHAMELEON").putBoolean("kill_switch", true).commit()

        // the application has started on an empty store already: start over, as an upgraded install would
        app.getSharedPreferences("vypr_prefs", 0).edit().clear().commit()
        val preferences = VyprPreferences(app)
        assertEquals("old@example.com", preferences.getString(Key.EMAIL))
        assertEquals("old@example.com", preferences.getSettings()!!.userEmail)
        // The legacy protocol name CHAMELEON comes back as protocol type 1.
        assertEquals(1, preferences.getProtocolType())
        assertTrue(preferences.isKillSwitchTurnedOn())

        val hosts = TumblerHostsRepository(app, preferences)
        val servers = ServersRepository(app, preferences, NetworkRepository(preferences, hosts, "aae"))
        // The app's first start creates the database and seeds its hosts before the migration runs.
        val database = app.openDatabase()
        // The helper is built on a worker thread rather than the test thread, and get hands it
        // back.
        val helper = Executors.newSingleThreadExecutor().submit<MigrationHelper> {
            MigrationHelper(app, hosts, servers, PerAppRepository(app), database.wifiNetworkDao())
        }.get()
        helper.migrate()
        // The deletion of the legacy file is what the test waits on before it reads any results.
        waitFor { !app.getDatabasePath("newVpnDB").exists() }
        // The checks run on a worker thread; get rethrows any failed assertion there wrapped in an
        // ExecutionException, so the test still fails.
        Executors.newSingleThreadExecutor().submit {
            val server = database.serverDao().getServer("fr1.legacy.example")
            assertEquals("Paris", server.name)
            assertTrue(server.favorite)
            assertTrue(database.hostDao().getHostNamesByType(HostType.API).contains("api.legacy.example"))
            assertTrue(database.hostDao().getHostNamesByType(HostType.DOWNLOAD).contains("dl.legacy.example"))
            assertEquals(1, database.wifiNetworkDao().countBySsid("Cafe"))
            assertEquals(listOf("org.example.bank"), database.perAppDao().getPackageNamesBySetting(PerAppSetting.BYPASS_VPN))
        }.get()
    }
}
