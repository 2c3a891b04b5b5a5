/*
 * Runs the app from launch through its first screens under Robolectric: splash to main screen,
 * log-in, a full connect and disconnect with VPN consent, and refusing consent followed by
 * log-out. Each test builds its own AppHost and closes it afterwards. answerConsent acts as the
 * system's consent screen: it waits for the activity the app started for a result, checks the app
 * waits in PERMISSION_PENDING, and hands back the chosen result code.
 */
package host

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import com.rallerex.vyprvpn.apr.service.ConnectionNotificationService
import org.robolectric.Robolectric
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import testing.ShadowVpnServiceBuilder

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    @Test
    fun launchesToTheSplashThenTheMainScreen() {
        host.launch()
        // launch returns while the splash is still shown, and the main screen follows once the
        // looper runs.
        assertEquals("splashFragment", host.destination)
        host.waitUntil { destination == "mainFragment" }
        assertTrue(host.texts().contains("Connect"))
    }

    @Test
    fun logInFromTheStartShowsTheMainScreenAndTheServerList() {
        host.api.addAccount("user@example.com", "secret")
        host.launch().logIn("user@example.com", "secret")
        host.tap("Servers")
        host.waitUntil { destination == "serverFragment" && texts().contains("Amsterdam") }
    }

    @Test
    @Config(shadows = [ShadowVpnServiceBuilder::class])
    fun connectFromTheMainScreenAsksConsentShowsConnectedAndTheNotificationThenDisconnects() {
        // the VPN server of Los Angeles and the location the user chose; the app's VPN was never allowed
        val server = host.vpnServer()
        // The API hands out the local server's port for WireGuard, and the chosen location is that
        // server's host name with fastest-server off, so Connect goes there.
        host.api.wireGuardPort = server.port()
        host.app.vyprPreferences.putString(Key.CURRENT_VPN_SERVER, server.hostname)
        host.app.vyprPreferences.putBoolean(Key.IS_FASTEST_SERVER_SELECTED, false)
        host.api.addAccount("user@example.com", "secret")
        val notifications = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        // Connect, tapped while signed out, goes on after the log-in
        host.launch().logIn("user@example.com", "secret")
        answerConsent(Activity.RESULT_OK)
        host.waitUntil(30000) { texts().containsAll(listOf("Connected", "Disconnect")) }
        // The connect registered exactly one WireGuard peer with the API.
        assertEquals(1, host.api.wireGuardPeers.size)
        // Robolectric records started services without running them. Each poll drains the queue
        // and runs each notification intent until one notification reads "Connected to Los
        // Angeles".
        host.waitUntil {
            // the system's part: the intents the app started its status notification service with are handed to it
            generateSequence { shadowOf(app).nextStartedService }.filter { it.component!!.className == ConnectionNotificationService::class.java.name }
                .forEach { Robolectric.buildService(ConnectionNotificationService::class.java, it).create().startCommand(0, 1) }
            notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TEXT) == "Connected to Los Angeles" }
        }

        host.idle(800) // the button takes taps again
        host.tap(R.id.mainConnectDisconnectButton)
        host.waitUntil(20000) { texts().containsAll(listOf("Disconnected", "Connect")) }
        // The screen and the state flow agree on DISCONNECTED.
        assertEquals(ConnectionState.DISCONNECTED, host.app.globalStateManager.connectionState.value.connectionState)
        // the user's own location, asked from the API after the disconnect
        host.waitUntil { texts().contains("United States") }
    }

    @Test
    fun refusingConsentLeavesTheAppDisconnectedAndTheUserCanLogOut() {
        host.api.addAccount("user@example.com", "secret")
        host.launch().logIn("user@example.com", "secret")
        // A cancelled result leaves the prepare result as it was, so the app stays DISCONNECTED.
        answerConsent(Activity.RESULT_CANCELED)
        host.waitUntil { app.globalStateManager.connectionState.value.connectionState == ConnectionState.DISCONNECTED }
        host.openDrawer()
        host.tap("Log out")
        host.waitUntil { destination == "loginFragment" && !app.accountManager.isLoggedIn() }
    }

    /** The system's consent screen, started by the app for a result, answered as the user would. */
    private fun answerConsent(resultCode: Int) {
        val activity = shadowOf(host.activity)
        host.waitUntil { activity.peekNextStartedActivityForResult() != null }
        // Taking the intent off the queue keeps a later wait from seeing it again.
        val asked = activity.nextStartedActivityForResult
        assertEquals(ConnectionState.PERMISSION_PENDING, host.app.globalStateManager.connectionState.value.connectionState)
        if (resultCode == Activity.RESULT_OK) ShadowVpnService.setPrepareResult(null) // the system keeps the consent
        activity.receiveResult(asked.intent, resultCode, null)
        // Lets the app act on the result before the caller goes on.
        host.idle()
    }
}
