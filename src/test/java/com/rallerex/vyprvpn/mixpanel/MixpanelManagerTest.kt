/*
 * Checks that an event tracked through MixpanelManager reaches a local API server, and that a
 * later event is held back once reporting is turned off. The preferences point the API host at
 * that server, the NetworkRepository is built on those preferences, and the manager sends through
 * it. The CoroutineExceptionHandler rethrows whatever it is given, so a failure in the sending
 * coroutine is not swallowed.
 */
package com.rallerex.vyprvpn.mixpanel

import app.analytics.MixpanelEvent
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class MixpanelManagerTest {
    private val server = LocalApiServer(0).start()

    @After
    fun stop() = server.stop()

    @Test
    fun eventReachesTheServerUnlessReportingIsOff() {
        val app = RuntimeEnvironment.getApplication()
        val preferences = VyprPreferences(app)
        preferences.putString(Key.API_HOST_NAME, server.host())
        val manager = MixpanelManager(preferences, NetworkRepository(preferences, TumblerHostsRepository(app, preferences), "aae"),
            CoroutineExceptionHandler { _, e -> throw e })

        manager.trackSafely(MixpanelEvent(MixpanelEvent.Builder("Login").put("Login Source", "password")))
        // Sending is asynchronous, so the test waits for exactly one arrival before reading it.
        waitFor { server.analyticsEvents.size == 1 }
        val sent = server.analyticsEvents.single()
        assertEquals("Login", sent.get("event").asString)
        assertEquals("password", sent.getAsJsonObject("properties").get("Login Source").asString)

        // A fixed sleep after the flush is used instead of waitFor, because the expected outcome
        // is that nothing arrives; the count stays at 1.
        preferences.putBoolean(Key.IMPROVE_VYPRVPN, false)
        manager.trackSafely(MixpanelEvent(MixpanelEvent.Builder("Logout")))
        manager.flushEvents()
        Thread.sleep(500)
        assertEquals(1, server.analyticsEvents.size)
    }
}
