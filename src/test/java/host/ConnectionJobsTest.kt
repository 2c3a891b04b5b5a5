/*
 * Drives the app's connection screens end to end under Robolectric. Each test builds an AppHost
 * and either signs in through the log-in screen or launches straight to the main screen. It then
 * taps views by id or text and waits on the navigation destination, the texts shown, stored
 * preferences or the global connection state. Servers from host.vpnServer and host.api answer the
 * app, so a connect can reach CONNECTED. Dialogs are read and tapped through ShadowDialog's latest
 * dialog, and the database is touched only from another thread through db. After each test, close
 * takes any live tunnel down before the host closes.
 */
package host

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.ui.ContentBlockingActivity
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import testing.ShadowProtectingVpnService
import testing.ShadowVpnServiceBuilder
import vpnserver.VpnServerStandIn

/** The connection screens (servers, protocol, port, DNS, troubleshooting, malicious sites), run from the program's start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class, ShadowProtectingVpnService::class], qualifiers = "w411dp-h891dp")
class ConnectionJobsTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own AppHost,
     * application and API.
     */
    private val host = AppHost()
    private val preferences = host.app.vyprPreferences
    /**
     * A getter rather than a stored value, so each read gives the connection state at that moment;
     * the waits below poll it.
     */
    private val state get() = host.app.globalStateManager.connectionState.value.connectionState

    /**
     * Runs for each test instance. A null prepare result makes VpnService.prepare report that no
     * consent dialog is needed. Clearing established means last() in the DNS test can only see
     * this test's tunnel.
     */
    init {
        ShadowVpnService.setPrepareResult(null)
        ShadowVpnServiceBuilder.established.clear()
    }

    /**
     * Disconnects only when the state is not already DISCONNECTED, then waits up to 20 s.
     * runCatching keeps a failed disconnect or a timeout from hiding the test's own result, and
     * host.close runs in either case.
     */
    @After
    fun close() {
        // a tunnel left up would outlive this application
        if (state != ConnectionState.DISCONNECTED) runCatching {
            host.app.businessLogic.analytics.disconnect(com.rallerex.vyprvpn.apr.common.AppConstants.ConnectType.UI_IN_APP)
            host.waitUntil(20000) { state == ConnectionState.DISCONNECTED }
        }
        host.close()
    }

    /**
     * Signs in (ending on the protocol screen), Los Angeles chosen before; the location's WireGuard peers are handed to the stand-in
     * server, and OpenVPN's manual port is its own.
     */
    private fun signIn(label: String = "us1"): VpnServerStandIn {
        // The server for the label is started first, so its port can go into the API's WireGuard
        // port and, below, into OpenVPN's manual port.
        val server = host.vpnServer(label)
        host.api.wireGuardPort = server.port()
        host.api.addAccount("user@example.com", "secret")
        // logs in on the way to a setting, which (unlike the main screen's Connect) does not connect
        host.launch().waitUntil { destination == "mainFragment" }
        // The second argument is the destination expected. If the protocol row does not lead to
        // loginFragment while logged out, the wait fails.
        openSetting(R.id.customizeProtocol, "loginFragment")
        host.tap(R.id.loginLink)
        host.type(R.id.logInEmailTextbox, "user@example.com")
        host.type(R.id.logInPasswordTextbox, "secret")
        host.tap(R.id.logInButton)
        // Waiting on isLoggedIn as well as the destination keeps the preference writes below after
        // the log-in is recorded.
        host.waitUntil { destination == "protocolFragment" && app.accountManager.isLoggedIn() }
        // The current server is always us1's hostname, whatever label was passed. So signIn("ch1")
        // changes only which server's port is used, not the chosen location.
        preferences.setProtocol(5)
        preferences.putBoolean(Key.PROTOCOL_OPENVPN_256_IS_AUTO, false)
        preferences.putInt(Key.PROTOCOL_OPENVPN_256_MANUAL_PORT, server.port())
        preferences.putString(Key.CURRENT_VPN_SERVER, host.api.hostnameOf("us1"))
        preferences.putBoolean(Key.IS_FASTEST_SERVER_SELECTED, false)
        return server
    }

    /**
     * Waits until both Amsterdam and Zurich are listed, so the list has loaded before a test
     * searches, sorts or taps.
     */
    private fun openServers() {
        host.tap("Servers")
        host.waitUntil { destination == "serverFragment" && texts().containsAll(listOf("Amsterdam", "Zurich")) }
    }

    /**
     * Inside the waits the receiver is the host, and the parameter shadows its name, so
     * this.destination is the host's current destination.
     */
    private fun openSetting(row: Int, destination: String) {
        host.tap("Customize")
        host.waitUntil { this.destination == "customizeFragment" }
        host.tap(row)
        host.waitUntil { this.destination == destination }
    }

    /**
     * Only the most recent dialog, and only while it shows. A dismissed or absent dialog gives an
     * empty list, which the protocol test relies on.
     */
    private fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { host.texts(it.window!!.decorView) } ?: emptyList()

    /**
     * Waits for the text first, because the dialog opens after the tap that asks for it. The click
     * goes to the text's nearest clickable ancestor, or the view itself if it is clickable, since
     * a row's label may not take clicks. idle then lets the click's effects run.
     */
    private fun tapInDialog(text: String) {
        host.waitUntil { dialogTexts().contains(text) }
        val view = findText(ShadowDialog.getLatestDialog().window!!.decorView, text)!!
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        host.idle()
    }

    /**
     * Depth-first; returns the first shown TextView whose text matches exactly. Views with isShown
     * false are passed over, so a label under a hidden parent is never matched.
     */
    private fun findText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Runs the work on a fresh single thread and blocks for its result, as Room rejects queries on
     * the main thread by default.
     */
    private fun <T> db(work: VyprDatabase.() -> T): T =
        Executors.newSingleThreadExecutor().submit<T> { VyprDatabase.getInstance(host.app).work() }.get()

    /** The texts of the list shown, in order, that are among these. */
    private fun shown(vararg names: String) = host.texts().filter { it in names }

    @Test
    fun serverListSearchSortFavouriteAndPickConnects() {
        signIn()
        openServers()
        // "zu" narrows the list to Zurich; clearing the field brings Amsterdam back.
        host.type(R.id.borderedTextInput, "zu")
        host.waitUntil { texts().contains("Zurich") && !texts().contains("Amsterdam") }
        host.type(R.id.borderedTextInput, "")
        host.waitUntil { texts().contains("Amsterdam") }

        // The sort dialog needs a choice and then Sort. By region, the regions come in order Asia,
        // Europe, North America, each followed by its locations.
        host.tap("By country")
        tapInDialog("By region")
        tapInDialog("Sort")
        host.waitUntil { texts().contains("North America") }
        assertEquals(listOf("Asia", "Tokyo", "Europe", "Amsterdam", "Zurich", "North America", "Los Angeles"),
            shown("Asia", "Tokyo", "Europe", "Amsterdam", "Zurich", "North America", "Los Angeles"))
        // The choice is also stored as Server.Sort.REGION's code; the default of -1 makes a
        // missing key fail the check.
        assertEquals(Server.Sort.REGION.code, preferences.getInt(Key.SERVER_SORT, -1))

        (findText(host.activity.window.decorView, "Zurich")!!.parent as View).findViewById<View>(R.id.imageViewRight).performClick()
        // Zurich's right-hand image, in the row that holds its label, was tapped above. The wait
        // reads that location from the database until favorite is true.
        host.waitUntil { db { serverDao().getServer(api.hostnameOf("ch1")) }.favorite }
        // The favourite is listed under Favorites, ahead of the Asia region.
        host.waitUntil { shown("Favorites", "Zurich", "Asia") == listOf("Favorites", "Zurich", "Asia") }

        host.tap("Los Angeles")
        // Picking a location returns to the main screen and connects; 30 s is the connect's
        // allowance.
        host.waitUntil(30000) { destination == "mainFragment" && state == ConnectionState.CONNECTED }
        assertEquals(host.api.hostnameOf("us1"), host.api.connectedHostname)
        assertTrue(host.texts().contains("Los Angeles"))
    }

    @Test
    fun fastestServerConnectsToTheServerThatAnswersPingsSoonest() {
        signIn("ch1") // Zurich answers in 12 ms, the others in 25 ms or more
        openServers()
        host.tap("Fastest server")
        host.waitUntil(30000) { destination == "mainFragment" && state == ConnectionState.CONNECTED }
        // signIn still stored us1 as the current server, so a connect to ch1's hostname can only
        // come from the fastest-server choice.
        assertEquals(host.api.hostnameOf("ch1"), host.api.connectedHostname)
        assertTrue(host.texts().contains("Fastest server"))
    }

    @Test
    fun protocolChangeWhileConnectedAsksToReconnect() {
        val server = signIn()
        openServers()
        host.tap("Los Angeles")
        host.waitUntil(30000) { state == ConnectionState.CONNECTED }
        openSetting(R.id.customizeProtocol, "protocolFragment")
        host.tap("OpenVPN 256-bit")
        // Changing the protocol while connected opens a dialog, and Reconnect restarts the
        // connection.
        tapInDialog("Reconnect")
        // A received line starting with "AUTH " shows the new connection reached this server.
        // Waiting on CONNECTED as well covers the gap between the disconnect and the reconnect.
        host.waitUntil(30000) { server.received.any { it.startsWith("AUTH ") } && state == ConnectionState.CONNECTED }
        // 2 is what the store holds once OpenVPN 256-bit is chosen.
        assertEquals(2, preferences.getProtocolType())
    }

    @Test
    fun manualPortInsideAndOutsideTheRange() {
        signIn()
        openSetting(R.id.customizeProtocol, "protocolFragment")
        host.tap("OpenVPN 256-bit")
        host.tap(R.id.oVpn256RadioConfigure)
        host.waitUntil { destination == "portFragment" }
        // the range the account's settings give OpenVPN
        assertTrue(host.texts().contains("Port 443 or 1194–1200"))
        host.tap(R.id.protocolConfigureManual)
        // 1201 is one above the range's top of 1200, so Apply shows Invalid port and stores
        // nothing. 1197 lies within 1194–1200, so it is saved with auto turned off.
        host.type(R.id.primaryTextField, "1201")
        host.tap(R.id.applyButton)
        assertTrue(dialogTexts().contains("Invalid port"))
        tapInDialog("OK")
        host.type(R.id.primaryTextField, "1197")
        host.tap(R.id.applyButton)
        assertEquals(1197, preferences.getInt(Key.PROTOCOL_OPENVPN_256_MANUAL_PORT, 0))
        assertEquals(false, preferences.getBoolean(Key.PROTOCOL_OPENVPN_256_IS_AUTO, true))
    }

    @Test
    fun mtuTestConnectsAndReportsTheResult() {
        signIn()
        // Protocol 2 is set directly, so the configure button leads to the port screen without
        // tapping the OpenVPN radio first.
        preferences.setProtocol(2)
        openSetting(R.id.customizeProtocol, "protocolFragment")
        host.tap(R.id.oVpn256RadioConfigure)
        host.waitUntil { destination == "portFragment" }
        host.tap("Optimize MTU")
        host.waitUntil(30000) { texts().contains("MTU optimized.") }
        // MTU_RUNNING back at false shows the test has ended; a default of true makes a missing
        // key fail.
        assertEquals(false, preferences.getBoolean(Key.MTU_RUNNING, true))
    }

    @Test
    fun dnsThirdPartyServersRefusedThenAppliedAtConnect() {
        signIn()
        openSetting(R.id.customizeDNS, "dnsFragment")
        host.tap("Third-party DNS")
        host.type(R.id.primaryTextField, "1.1.1.1")
        // 9.9.9 has only three parts, so Apply is refused with a dialog and DNS_TYPE keeps 1.
        host.type(R.id.secondaryTextField, "9.9.9")
        host.tap("Apply")
        assertTrue(dialogTexts().contains("Invalid DNS"))
        assertEquals(1, preferences.getInt(Key.DNS_TYPE, 1))
        tapInDialog("Edit DNS")
        host.type(R.id.secondaryTextField, "9.9.9.9")
        host.tap("Apply")
        // With both addresses valid, Apply stores 2.
        assertEquals(2, preferences.getInt(Key.DNS_TYPE, 1))

        host.tap("Servers")
        host.waitUntil { destination == "serverFragment" && texts().contains("Los Angeles") }
        host.tap("Los Angeles")
        host.waitUntil(30000) { state == ConnectionState.CONNECTED }
        // The addresses reach the tunnel only at connect: the last builder established holds them
        // in the order entered.
        assertEquals(listOf("1.1.1.1", "9.9.9.9"), ShadowVpnServiceBuilder.established.last().dnsServers)
    }

    @Test
    fun troubleshootingOverlayAfterAFailedConnectFindsAProtocolThatWorks() {
        signIn().silent = true // OpenVPN's server does not answer
        // A second server takes the WireGuard port, so only a protocol other than 2 can succeed.
        host.api.wireGuardPort = host.vpnServer().port()
        preferences.setProtocol(2)
        openServers()
        host.tap("Los Angeles")
        // Allows 40 s for the connect on protocol 2 to fail and the prompt to appear.
        host.waitUntil(40000) { dialogTexts().contains("Trouble connecting?") }
        host.idle(1000) // the user reads the prompt
        tapInDialog("Troubleshoot")
        host.waitUntil { dialogTexts().contains("Testing protocols") }
        // The protocol search may take up to 60 s. It ends connected, with 5 stored as the
        // protocol that worked.
        host.waitUntil(60000) { dialogTexts().contains("Success") }
        assertEquals(ConnectionState.CONNECTED, state)
        assertEquals(5, preferences.getProtocolType())
    }

    @Test
    fun cancelOnTheConnectingOverlayStopsTheConnection() {
        signIn()
        openServers()
        host.tap("Los Angeles")
        // Tapped as soon as the connecting dialog shows Cancel, while the connect is still under
        // way.
        tapInDialog("Cancel")
        host.waitUntil(20000) { state == ConnectionState.DISCONNECTED }
        host.idle(3000) // the connect that was cancelled does not come up after all
        assertEquals(ConnectionState.DISCONNECTED, state)
    }

    @Test
    fun maliciousSitePromptAllowsOrBlocksTheDomain() {
        // No sign-in: the prompt comes from the DNS filter's callback alone.
        host.launch().waitUntil { destination == "mainFragment" }
        val filter = host.app.businessLogic.dnsComponents.dnsFilter
        fun prompt(domain: String, choice: String) {
            // the DNS filter met a listed domain: the app asks the user
            filter.callback.onDomainBlocked(domain)
            // The callback starts ContentBlockingActivity. The test builds that activity from the
            // very intent the app started.
            val intent = shadowOf(host.app).nextStartedActivity
            assertEquals(ContentBlockingActivity::class.java.name, intent.component!!.className)
            val activity = Robolectric.buildActivity(ContentBlockingActivity::class.java, intent).setup().get()
            tapInDialog(choice)
            // Either choice finishes the activity. Proceed puts the domain in the allowed cache,
            // and Block puts it in the denied cache.
            assertTrue(activity.isFinishing)
        }
        prompt("ads.example.com", "Proceed")
        assertTrue(filter.allowedCache.isCached("ads.example.com"))
        prompt("tracker.example.com", "Block")
        assertTrue(filter.deniedCache.isCached("tracker.example.com"))
    }

    // The rules these jobs rest on

    /** Changes a stored location as the settings could have it. */
    private fun changeServer(label: String, change: Server.() -> Server) =
        db { serverDao().run { saveServers(listOf(getServer(host.api.hostnameOf(label)).change())) } }

    @Test
    fun speedSortOrdersByPingWithSilentServersLastAndSearchCanFindNothing() {
        signIn()
        changeServer("nl1") { copy(ip = "10.0.0.1") } // Amsterdam does not answer pings
        openServers()
        host.tap("By country")
        tapInDialog("By speed")
        tapInDialog("Sort")
        // once every server has answered or not
        host.waitUntil { texts().containsAll(listOf("By speed", "12 ms", "90 ms")) }
        // Ascending by ping: Zurich at 12 ms comes first, and Amsterdam, which never answers,
        // comes after every server that did.
        host.waitUntil { shown("Amsterdam", "Los Angeles", "Tokyo", "Zurich") == listOf("Zurich", "Los Angeles", "Tokyo", "Amsterdam") }

        // A query that matches no name empties the list and shows the empty-list text.
        host.type(R.id.borderedTextInput, "xyz")
        host.waitUntil { texts().contains("No servers found") && shown("Amsterdam", "Los Angeles", "Tokyo", "Zurich").isEmpty() }
    }

    @Test
    fun fastestServerLeavesOutServersThatDontAnswerOrLackTheProtocol() {
        signIn()
        val repository = host.app.businessLogic.serversRepository
        // Zurich, the quickest, is made silent, and Los Angeles loses WireGuard.
        changeServer("ch1") { copy(ip = "10.0.0.1") }
        changeServer("us1") { copy(hasWireGuard = false) }
        // getFastestServer reads the database, so it runs on its own thread; a null result gives a
        // null name.
        val fastest = { protocol: Int -> Executors.newSingleThreadExecutor().submit<String?> { repository.getFastestServer(protocol)?.name }.get() }
        // For 5, Zurich is silent and Los Angeles lacks WireGuard, so Amsterdam is left. For 2 the
        // WireGuard flag does not count, and Los Angeles comes ahead of Amsterdam.
        assertEquals("Amsterdam", fastest(5))
        assertEquals("Los Angeles", fastest(2))
    }

    @Test
    fun protocolChangeWhileDisconnectedIsStoredAndAnUnsupportedOneRefused() {
        signIn()
        // Back from the screen the log-in led to returns to Customize
        host.activity.onBackPressed()
        host.waitUntil { destination == "customizeFragment" }
        // Neither Chameleon flag is set on the chosen location, so choosing Chameleon is refused
        // and protocol 5 stays stored.
        changeServer("us1") { copy(hasChameleon = false, hasChameleon2 = false) }
        openSetting(R.id.customizeProtocol, "protocolFragment")
        host.tap("Chameleon")
        host.waitUntil { dialogTexts().contains("Protocol not supported") }
        assertEquals(5, preferences.getProtocolType())
        tapInDialog("OK")
        host.tap("OpenVPN 256-bit")
        // While disconnected the choice is stored at once, and no dialog follows.
        host.waitUntil { preferences.getProtocolType() == 2 }
        assertTrue(dialogTexts().isEmpty())
    }
}
