/*
 * Stores two API tumbler hosts, a port nothing listens on followed by the local server, with the
 * host preference pointing at the dead one. It then checks that fetching settings still succeeds
 * and that the preference ends up naming the local server. The work runs on a single-thread
 * executor, off the main thread, and installs a DNSTumbler over the repository as the process-wide
 * instance. Teardown clears that instance and resets the database.
 */
package com.rallerex.vyprvpn.repository.api

import app.database.model.TumblerHost
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost.Companion.HostType
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.openDatabase
import testing.resetDatabase
import java.net.ServerSocket
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DNSTumblerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = LocalApiServer(0).start()

    @After
    fun stop() {
        server.stop()
        DNSTumbler.instance = null
        app.resetDatabase()
    }

    @Test
    fun aCallToADeadHostIsRetriedOnTheFirstHostThatAnswers() {
        // The socket is closed at once by use, leaving a port number that nothing listens on.
        val deadHost = ServerSocket(0).use { "127.0.0.1:${it.localPort}" }
        // This account is the one that fetchSettings logs in with.
        server.addAccount("user@example.com", "secret")
        val preferences = VyprPreferences(app)
        preferences.putString(Key.API_HOST_NAME, deadHost)
        val hosts = TumblerHostsRepository(app, preferences)
        app.openDatabase()
        val response = Executors.newSingleThreadExecutor().submit<retrofit2.Response<*>> {
            // The host table is emptied first, so only the two hosts inserted below are tried.
            VyprDatabase.getInstance(app).hostDao().deleteAllHosts()
            // The dead host is listed first, so the first attempt fails and the call has to move
            // on to the local server.
            hosts.tumblerDao.insertHosts(listOf(deadHost, server.host()).map { TumblerHost(null, it, HostType.API.value, 1) })
            // the one tumbler of the process, over these hosts (the application's start, and work an earlier test's
            // application left running, may have made one over their own)
            DNSTumbler.instance = DNSTumbler(DNSTumbler.ServerListType.TYPE_API, hosts)
            NetworkRepository(preferences, hosts, "aae").fetchSettings("user@example.com", "secret", false)
        }.get()
        assertTrue(response.isSuccessful)
        // The stored API host is rewritten to the host that answered.
        assertEquals(server.host(), preferences.getApiHostName())
    }
}
