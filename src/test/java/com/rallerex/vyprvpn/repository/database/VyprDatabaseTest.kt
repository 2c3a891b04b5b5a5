/*
 * Tests VyprDatabase in two ways. The first writes one row through each DAO and reads it back. The
 * second opens a hand-built version-1 SQLite file and checks that the migrations keep its rows and
 * fill in the newer server columns. Every DAO call goes through io, which blocks until its block
 * finishes, so writes are complete before the reads begin. resetDatabase runs after each test.
 */
package com.rallerex.vyprvpn.repository.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import app.database.model.ConnectionEvent
import app.database.model.OpenVpnEvent
import app.database.model.PerAppRule
import app.database.model.TumblerHost
import app.database.model.WifiNetwork
import app.database.model.WireGuardVpnEvent
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost.Companion.HostType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class VyprDatabaseTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Room refuses the main thread, as on the phone: run the work on another one. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @After
    fun reset() = app.resetDatabase()

    /**
     * Two calls with the same hostname build equal values. The round-trip check compares a fresh
     * call with the stored row, so every field has to survive storage.
     */
    private fun server(hostname: String) = Server(hostname, 1, "Name $hostname", "Europe", "NL", "public", "10.0.0.1",
        "", "", "", "nl1", false, 0, 2, null, true, true, false, true, "id-$hostname", null)

    @Test
    fun everyDaoRoundTripsThroughTheDatabase() {
        val db = app.openDatabase()
        io {
            db.serverDao().saveServers(listOf(server("nl1.example.com")))
            db.wifiNetworkDao().insert(WifiNetwork("Home"))
            db.perAppDao().replaceAll(listOf(PerAppRule("org.example", "Example", PerAppSetting.BYPASS_VPN)))
            // Named arguments set only the fields the reads below check.
            db.connectionEventDao().insert(ConnectionEvent(1L, "Connected", server = "nl1", cause = "user", duration = 5L))
            db.openVpnEventDao().insert(OpenVpnEvent(2L, "STATE", "CONNECTED", 0))
            db.wireGuardEventDao().insert(WireGuardVpnEvent("nl1", "up").apply { time = 3L })
            // Hosts are cleared first, so the type query below sees only the host inserted here.
            db.hostDao().deleteAllHosts()
            db.hostDao().insertHosts(listOf(TumblerHost(null, "api.example.com", HostType.API.value, 1)))
        }
        io {
            assertEquals(server("nl1.example.com"), db.serverDao().getServers().single())
            assertEquals(1, db.wifiNetworkDao().countBySsid("Home"))
            assertEquals(listOf("org.example"), db.perAppDao().getPackageNamesBySetting(PerAppSetting.BYPASS_VPN))
            // The query filters by name because the application's start also writes connection
            // events, as the migration test relies on.
            assertEquals("user", db.connectionEventDao().getConnectionEvents().single { it.name == "Connected" }.cause)
            assertEquals("CONNECTED", db.openVpnEventDao().getOpenVpnEvents().single().message)
            assertEquals("up", db.wireGuardEventDao().getAll().single().action)
            assertEquals(listOf("api.example.com"), db.hostDao().getHostNamesByType(HostType.API))
            // No DOWNLOAD host was stored, so an empty result shows that the query filters by
            // type.
            assertTrue(db.hostDao().getHostNamesByType(HostType.DOWNLOAD).isEmpty())
        }
    }

    @Test
    fun migrationsFromVersionOneKeepTheServers() {
        // the application's start makes a current database and logs into it: let it end, then start over
        val started = app.openDatabase()
        // The start's log-in has ended once a connection event is visible; only then is the
        // database reset.
        waitFor { io { started.connectionEventDao().getConnectionEvents().isNotEmpty() } }
        app.resetDatabase()
        // This is the file VyprDatabase.getDatabase opens. Its directory is created in case the
        // reset removed it.
        val file = app.getDatabasePath("vypr-database.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `Server` (`hostname` TEXT NOT NULL, `rank` INTEGER NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `serverType` TEXT NOT NULL, `ip` TEXT NOT NULL, `ipChameleon` TEXT NOT NULL, `ipOpenVpn256` TEXT NOT NULL, `ipOpenVpn160` TEXT NOT NULL, `basename` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `pingLatency` INTEGER NOT NULL, PRIMARY KEY(`hostname`))")
            old.execSQL("CREATE TABLE `WifiNetwork` (`ssid` TEXT NOT NULL, PRIMARY KEY(`ssid`))")
            old.execSQL("CREATE TABLE `PerApp` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `vpnSetting` INTEGER NOT NULL, PRIMARY KEY(`packageName`))")
            old.execSQL("CREATE TABLE `ConnectionEvent` (`time` INTEGER NOT NULL, `name` TEXT NOT NULL, `server` TEXT, `protocol` TEXT, `vyprIp` TEXT, `userIp` TEXT, `user` TEXT, `cause` TEXT, `state` TEXT, `fireWall` TEXT, `dns` TEXT, `duration` INTEGER, `backoff` TEXT, `attempt` TEXT, `reason` TEXT, `message` TEXT, `port` TEXT, PRIMARY KEY(`time`))")
            old.execSQL("CREATE TABLE `OpenVpnEvent` (`time` INTEGER NOT NULL, `outputType` TEXT NOT NULL, `message` TEXT NOT NULL, `errorCode` INTEGER NOT NULL, PRIMARY KEY(`time`))")
            old.execSQL("CREATE TABLE `TumblerHost` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `type` INTEGER NOT NULL)")
            // favorite is stored as 1 and pingLatency as 42; after migration they are expected to
            // read as true and 42.
            old.execSQL("INSERT INTO Server VALUES ('old.example.com', 3, 'Old', 'Asia', 'JP', 'public', '10.1.1.1', '', '', '', 'old', 1, 42)")
            old.execSQL("INSERT INTO WifiNetwork VALUES ('Office')")
            // Setting the user version to 1 makes Room run every migration from 1 up to the
            // current version when the database is opened.
            old.version = 1
        }
        val db = VyprDatabase.getDatabase(app)
        io {
            val migrated = db.serverDao().getServers().single()
            assertEquals("old.example.com", migrated.hostname)
            assertTrue(migrated.favorite)
            assertEquals(42, migrated.pingLatency)
            // These columns did not exist in version 1, so the migrations have to supply these
            // values for the old row.
            assertEquals(1, migrated.chameleonVersion)
            assertTrue(migrated.hasOpenVpn && migrated.hasWireGuard)
            assertEquals(1, db.wifiNetworkDao().countBySsid("Office"))
            // The WireGuard event table did not exist in version 1. The query must succeed on the
            // migrated table and find it empty.
            assertFalse(db.wireGuardEventDao().getAll().any())
        }
    }
}
