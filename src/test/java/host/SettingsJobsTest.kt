/*
 * Drives the app's settings screens end to end under Robolectric through AppHost. Most tests sign
 * in with signInThrough, which taps a Customize row while signed out and logs in on the way. They
 * then toggle the setting and check where it lands: the stored preferences, the connection state
 * read through state, and the tun interfaces ShadowVpnServiceBuilder recorded. Database checks go
 * through db, which runs on another thread, and trusted, which reads the stored Wi-Fi names in
 * sorted order. The init block and close reset static values (the VPN consent answer, the recorded
 * tunnels, the daemon's ping restart) so tests do not see each other's.
 */
package host

import android.Manifest
import android.app.AlarmManager
import android.app.Service
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.states.ConnectionSubState
import com.rallerex.vyprvpn.apr.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.RowView
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import java.util.concurrent.Executors
import openvpndaemon.OpenVpnDaemonStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import testing.ShadowProtectingVpnService
import testing.ShadowVpnServiceBuilder
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator

/** The settings reached from the Customize tab, run from the program's start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class, ShadowProtectingVpnService::class], qualifiers = "w411dp-h891dp")
class SettingsJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host, app and servers,
     * released in close.
     */
    private val host = AppHost()
    private val preferences = host.app.vyprPreferences
    /**
     * A getter rather than a stored value: it re-reads the state flow on every access, which is
     * what lets the waitUntil lambdas poll it.
     */
    private val state get() = host.app.globalStateManager.connectionState.value.connectionState

    /**
     * Both values are static and outlive a single test. A null prepare result makes the platform
     * report VPN consent as already given. Clearing the list makes established.last() refer to a
     * tunnel the current test made.
     */
    init {
        // the user allowed the app's VPN at its first connect
        ShadowVpnService.setPrepareResult(null)
        ShadowVpnServiceBuilder.established.clear()
    }

    @After
    fun close() {
        // autoReconnectAfterALostConnection lowers the static ping restart to 1500 ms, and this
        // puts 3000 back so later tests do not inherit the shorter interval.
        OpenVpnDaemonStandIn.pingRestartMillis = 3000
        host.close()
    }

    /** Picks Los Angeles from the server list, which connects from the main screen. */
    private fun connectToLosAngeles() {
        host.tap("Servers")
        host.waitUntil { destination == "serverFragment" && texts().contains("Los Angeles") }
        host.tap("Los Angeles")
        // Tapping a location starts the whole connect, so the wait allows 30000 ms and reads the
        // state flow rather than the screen.
        host.waitUntil(30000) { state == ConnectionState.CONNECTED }
    }

    /** A signed-out user opens the setting's row on Customize, logs in on the way and lands on the setting. */
    private fun signInThrough(row: Int, destination: String) {
        host.api.addAccount("user@example.com", "secret")
        // Inside waitUntil lambdas the receiver is the host. this.destination is the screen shown,
        // while a bare destination would be this method's parameter, and the this. keeps the two
        // apart.
        host.launch().waitUntil { this.destination == "mainFragment" }
        host.tap("Customize")
        host.waitUntil { this.destination == "customizeFragment" }
        // A protected row tapped while signed out leads to the login screen instead of the
        // setting. After the log-in the app goes on to the screen the row asked for, which the
        // last wait checks.
        host.tap(row)
        host.waitUntil { this.destination == "loginFragment" }
        host.tap(R.id.loginLink)
        host.type(R.id.logInEmailTextbox, "user@example.com")
        host.type(R.id.logInPasswordTextbox, "secret")
        host.tap(R.id.logInButton)
        // Both conditions must hold, so a screen change that comes before the account is stored
        // does not end the wait early.
        host.waitUntil { this.destination == destination && app.accountManager.isLoggedIn() }
    }

    /**
     * Presses back, then waits for the expected screen so that the next tap does not land on the
     * screen being left.
     */
    private fun back(destination: String) {
        host.activity.onBackPressed()
        host.waitUntil { this.destination == destination }
    }

    /** The drawer slides in on drawn frames: the host draws the window while the clock runs. */
    private fun drawFrames() {
        val root = host.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // 25 draws, each followed by 20 ms of idle, move the clock 500 ms in all while frames are
        // drawn.
        repeat(25) { root.draw(Canvas(bitmap)); host.idle(20) }
    }

    private fun row(id: Int): List<String> {
        // Waits until the row is really shown, not just inflated, then returns the texts under it,
        // e.g. listOf("Kill switch", "Off") for the kill switch row.
        host.waitUntil { activity.findViewById<View>(id)?.isShown == true }
        return host.texts(host.view(id))
    }

    /**
     * Runs the block against the database singleton on a new single-thread executor and blocks on
     * get(). This keeps the query off the main thread, whose looper the test itself drives. An
     * exception in the block comes back wrapped by get().
     */
    private fun <T> db(work: VyprDatabase.() -> T): T =
        Executors.newSingleThreadExecutor().submit<T> { VyprDatabase.getInstance(host.app).work() }.get()

    private fun trusted() = db {
        // ORDER BY ssid makes the result comparable to sorted lists such as listOf("Cafe",
        // "Home"). The List builder moves the cursor once per element, so element i is row i, and
        // an empty table gives an empty list.
        openHelper.readableDatabase.query("SELECT ssid FROM WifiNetwork ORDER BY ssid").use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
    }

    @Test
    fun customizeShowsEachStoredSetting() {
        // Going through the Auto reconnect row only serves to reach a signed-in state. The
        // preferences are then written directly while that screen is open, and going back makes
        // Customize read them.
        signInThrough(R.id.customizeAutoReconnect, "autoReconnectFragment")
        // Without the location permission Customize shows Public Wi-Fi protection as Off and
        // withdraws the stored flag, as the last test shows, so it is granted here to see "On".
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        preferences.putBoolean(Key.PUBLIC_WIFI_TURNED_ON, true)
        preferences.putBoolean(Key.AUTO_RECONNECT_TURNED_ON, false)
        preferences.putBoolean(Key.CONNECT_ON_ANDROID_START_TURNED_ON, true)
        preferences.putBoolean(Key.CONNECTION_PER_APP_TURNED_ON, true)
        preferences.putBoolean(Key.KILL_SWITCH_TURNED_ON, true)
        // Judging by the assertions below, DNS type 2 shows as "Third-party DNS" and protocol 1 as
        // "Chameleon".
        preferences.putInt(Key.DNS_TYPE, 2)
        preferences.setProtocol(1)
        back("customizeFragment")
        assertEquals(listOf("Public Wi-Fi protection", "On"), row(R.id.customizePublicWifi))
        assertEquals(listOf("DNS", "Third-party DNS"), row(R.id.customizeDNS))
        assertEquals(listOf("Auto reconnect", "Off"), row(R.id.customizeAutoReconnect))
        assertEquals(listOf("Connect on start", "On"), row(R.id.customizeConnectSystemStart))
        assertEquals(listOf("Connection per app", "On"), row(R.id.customizeCPA))
        assertEquals(listOf("Kill switch", "On"), row(R.id.customizeKillSwitch))
        assertEquals(listOf("Protocol", "Chameleon"), row(R.id.customizeProtocol))
    }

    @Test
    fun killSwitchOnAndOffReachesTheEngine() {
        signInThrough(R.id.customizeKillSwitch, "killSwitchFragment")
        host.tap(R.id.switchToggle)
        // Turning the switch on needs no server: the state reaches KS_ACTIVE, and the last
        // established tunnel carries the session name "Kill Switch".
        host.waitUntil { state == ConnectionState.KS_ACTIVE }
        assertTrue(preferences.isKillSwitchTurnedOn())
        assertEquals("Kill Switch", ShadowVpnServiceBuilder.established.last().session)

        host.tap(R.id.switchToggle)
        // Turning it off brings the state back to DISCONNECTED and clears the stored flag, and the
        // Customize row then reads Off.
        host.waitUntil { state == ConnectionState.DISCONNECTED }
        assertFalse(preferences.isKillSwitchTurnedOn())
        back("customizeFragment")
        assertEquals(listOf("Kill switch", "Off"), row(R.id.customizeKillSwitch))
    }

    @Test
    fun maliciousSiteBlockingOnAndOffOnADeviceThatOffersIt() {
        // the row is offered below Android 8 only: this device runs 7.1
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field that ReflectionHelpers overwrites. The finally block
        // restores the saved value, so later tests see the real level even when an assertion fails
        // here.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            signInThrough(R.id.customizeBlockMalSites, "blockMaliciousSitesFragment")
            host.tap(R.id.switchToggle)
            // CB_ACTIVE is the state this switch leads to, with its tunnel named after the content
            // filter's title string.
            host.waitUntil { state == ConnectionState.CB_ACTIVE }
            assertTrue(preferences.isBlockMaliciousSitesTurnedOn())
            // the content blocker's local VPN and its DNS filter run
            assertEquals(host.app.getString(R.string.settings_content_filter_title), ShadowVpnServiceBuilder.established.last().session)
            assertTrue(LocalVpnServiceOperator.vpnThread.isAlive)

            host.tap(R.id.switchToggle)
            host.waitUntil { state == ConnectionState.DISCONNECTED }
            assertFalse(preferences.isBlockMaliciousSitesTurnedOn())
            // When the blocker is turned off, the operator's thread reference goes back to null,
            // and the test waits for that.
            host.waitUntil { LocalVpnServiceOperator.vpnThread == null }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun untrustedWifiWithTrustedNetworksAddedAndRemovedWithUndo() {
        // Location is granted before sign-in so the switch turns on without the permission screen.
        // The connected network "Cafe" and the scanned "Airport" are what the chooser should list.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val wifi = host.app.getSystemService(WifiManager::class.java)
        shadowOf(wifi).setConnectionInfo(WifiInfo.Builder().setSsid("Cafe".toByteArray()).setNetworkId(1).build())
        shadowOf(wifi).setScanResults(listOf(ScanResult().apply { SSID = "Airport" }))

        signInThrough(R.id.customizePublicWifi, "publicWifiFragment")
        host.tap(R.id.switchToggle)
        assertTrue(preferences.isPublicWifiTurnedOn())
        // nextStartedService returns null once its queue is empty, so generateSequence drains
        // every intent started so far. The service is only checked as started, not run.
        val started = generateSequence { shadowOf(host.app).nextStartedService }.toList()
        assertTrue(started.any { it.component?.className == ConnectOnUntrustedWifiService::class.java.name })

        // from the list of networks the phone sees
        host.tap("Add trusted network")
        // The chooser lists both the scan result Airport and the currently connected Cafe.
        host.waitUntil { destination == "chooseTrustedNetworkFragment" && texts().contains("Airport") }
        assertTrue(host.texts().contains("Cafe"))
        host.tap("Cafe")
        // Picking a network stores it and drops it from the chooser, so both the database and the
        // list are awaited.
        host.waitUntil { trusted() == listOf("Cafe") }
        host.waitUntil { !texts().contains("Cafe") }
        // by hand
        host.tap("Enter Wi-Fi network name")
        // The latest dialog is the name-entry modal: its text is set and its positive button
        // clicked directly.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<BorderedTextInput>(R.id.modalTextbox)!!.editText.setText("Home")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The manual entry returns the app to the setting's screen, and the sorted read puts Cafe
        // before Home.
        host.waitUntil { destination == "publicWifiFragment" && trusted() == listOf("Cafe", "Home") }
        host.waitUntil { texts().containsAll(listOf("Cafe", "Home")) }

        // removed, then undone
        val list = host.view(R.id.publicWiFiProtectionTrustedList) as ViewGroup
        (0 until list.childCount).map { list.getChildAt(it) as RowView }.first { "Cafe" in host.texts(it) }.iconRightView.performClick()
        // The remove icon of Cafe's row deletes it from the database at once, leaving
        // listOf("Home") until Undo is tapped.
        host.waitUntil { trusted() == listOf("Home") && !texts().contains("Cafe") }
        host.tap("Undo")
        host.waitUntil { trusted() == listOf("Cafe", "Home") && texts().contains("Cafe") }
    }

    @Test
    fun locationPermissionScreenOpensTheAppsSettingsAndReturnsOnceGranted() {
        // With the rationale flag set, the toggle leads to the app's own permission screen instead
        // of the system request, and the setting stays off.
        shadowOf(host.app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        signInThrough(R.id.customizePublicWifi, "publicWifiFragment")
        host.tap(R.id.switchToggle)
        host.waitUntil { destination == "locationPermissionFragment" }
        assertFalse(preferences.isPublicWifiTurnedOn())

        host.tap(R.id.fpl_open_permissions)
        // The screen sends the user to the system's app-details page, addressed by a package: URI
        // of this app.
        val settings = shadowOf(host.activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:${host.app.packageName}", settings.dataString)

        // Granting the permission and then pausing and resuming the activity is how the user's
        // return from system settings looks. On resume the app checks again and goes back to the
        // setting's screen.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        host.controller.pause().resume()
        host.waitUntil { destination == "publicWifiFragment" }
    }

    @Test
    fun connectionPerAppBypassRuleIsAppliedAtConnect() {
        // The browser must be installed and must resolve the launcher intent to show up among the
        // listed apps with the label "Browser".
        val browser = PackageInfo().apply {
            packageName = "com.example.browser"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.browser"; nonLocalizedLabel = "Browser" }
        }
        shadowOf(host.app.packageManager).installPackage(browser)
        shadowOf(host.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = browser.packageName; name = "Main"; applicationInfo = browser.applicationInfo }
                nonLocalizedLabel = "Browser"
            })
        // the phone had the Browser when the app made its database
        db { VyprDatabase.updatePerAppSettings(host.app) }
        // The API hands out the local server's port for WireGuard, so the later connect to Los
        // Angeles reaches a server that answers.
        host.api.wireGuardPort = host.vpnServer().port()
        signInThrough(R.id.customizeCPA, "connectionPerAppFragment")
        host.tap(R.id.switchToggle)
        assertTrue(preferences.getBoolean(Key.CONNECTION_PER_APP_TURNED_ON, false))
        host.waitUntil { texts().contains("Browser") }
        host.tap("Browser")
        host.waitUntil { destination == "vpnBehaviorFragment" }
        host.tap("Bypass VPN")
        host.tap("Apply")
        // Apply stores the choice in the per-app table. The wait holds until exactly this package
        // is listed under BYPASS_VPN, and the screen is then back on the app list.
        host.waitUntil { db { perAppDao().getPackageNamesBySetting(PerAppSetting.BYPASS_VPN) } == listOf("com.example.browser") }
        assertEquals("connectionPerAppFragment", host.destination)

        connectToLosAngeles()
        // At connect the rule reaches the tun builder: addDisallowedApplication recorded the
        // package, so the last tunnel lists it.
        assertEquals(listOf("com.example.browser"), ShadowVpnServiceBuilder.established.last().disallowedApps)
    }

    @Test
    fun autoReconnectAfterALostConnection() {
        val openVpn = host.vpnServer()
        signInThrough(R.id.customizeAutoReconnect, "autoReconnectFragment")
        // Auto reconnect is already on here: the screen shows "On" before any tap.
        assertTrue(host.texts().contains("On"))
        // Protocol 2 with the automatic port off and the manual port of the OpenVPN 256 keys set
        // to the local server, so the connect goes to that server.
        preferences.setProtocol(2)
        preferences.putBoolean(Key.PROTOCOL_OPENVPN_256_IS_AUTO, false)
        preferences.putInt(Key.PROTOCOL_OPENVPN_256_MANUAL_PORT, openVpn.port())
        connectToLosAngeles()

        // the server stops answering: the daemon gives up, and the app sets an alarm to come back
        OpenVpnDaemonStandIn.pingRestartMillis = 1500
        // A silent server stops answering. With the ping restart at 1500 ms the daemon gives up
        // sooner, and the wait needs both a scheduled alarm and DISCONNECTED.
        openVpn.silent = true
        val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
        host.waitUntil(20000) { alarms.peekNextScheduledAlarm() != null && state == ConnectionState.DISCONNECTED }
        // The server answers again before the alarm is fired, so the reconnect can succeed.
        openVpn.silent = false
        // the alarm goes off and the system hands its intent to the app's service
        val intent = shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent
        // The service class is loaded by name from the intent's component and run through create
        // and startCommand, as the system would do. The cast is unchecked because Class.forName
        // returns Class<*>.
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
        host.waitUntil(20000) { state == ConnectionState.CONNECTED }
        // The sub state tells a reconnect apart from a plain connect: RECONNECT_CONNECTED.
        assertEquals(ConnectionSubState.RECONNECT_CONNECTED, host.app.globalStateManager.connectionState.value.subState)
    }

    @Test
    fun connectOnDeviceStartIsStored() {
        signInThrough(R.id.customizeConnectSystemStart, "connectOnAndroidStartFragment")
        host.tap(R.id.switchToggle)
        assertTrue(preferences.getBoolean(Key.CONNECT_ON_ANDROID_START_TURNED_ON, false))
        host.tap(R.id.switchToggle)
        // The default given is true, so the assertion passes only if false was actually stored.
        // The earlier check works the other way round with a default of false.
        assertFalse(preferences.getBoolean(Key.CONNECT_ON_ANDROID_START_TURNED_ON, true))
    }

    @Test
    fun reportingSwitchesDecideWhetherAnalyticsAreSent() {
        host.launch().waitUntil { destination == "mainFragment" }
        // The overflow button opens the drawer, and drawFrames lets its slide-in run before About
        // is tapped.
        host.tap(R.id.overFlowButton)
        drawFrames()
        host.tap("About")
        host.waitUntil { destination == "aboutFragment" }
        host.tap("Reporting")
        host.waitUntil { destination == "reportingFragment" }

        // Re-filters on each call, keeping only the events named "Analytics".
        fun analytics() = host.api.analyticsEvents.filter { it.get("event").asString == "Analytics" }
        host.tap("Help improve the app")
        // The first tap turns it off. With true as the default, the check passes only if false was
        // stored, and a second of idle then shows no event was sent.
        assertFalse(preferences.getBoolean(Key.IMPROVE_VYPRVPN, true))
        host.idle(1000)
        assertTrue(analytics().isEmpty())

        host.tap("Help improve the app")
        // Turning it back on sends a single event whose "toggle button" property is "on".
        host.waitUntil { analytics().isNotEmpty() }
        assertEquals("on", analytics().single().getAsJsonObject("properties").get("toggle button").asString)

        host.tap("Send crash reports")
        assertTrue(preferences.getBoolean(Key.CRASH_REPORTING, false))
        host.tap("Keep a connection log")
        assertFalse(preferences.getBoolean(Key.CONNECTION_LOGGING, true))
    }

    // The rules these settings rest on

    @Test
    fun killSwitchWithoutVpnConsentAsksForItAndKeepsTheSetting() {
        ShadowVpnService.setPrepareResult(Intent()) // the app's VPN was never allowed
        signInThrough(R.id.customizeKillSwitch, "killSwitchFragment")
        host.tap(R.id.switchToggle)
        // Without consent the state waits in PERMISSION_PENDING_KS. Half a second later the
        // setting is still stored as on, not undone.
        host.waitUntil { state == ConnectionState.PERMISSION_PENDING_KS }
        host.idle(500)
        assertTrue(preferences.isKillSwitchTurnedOn())
        // the system's consent screen, started from the main screen for its result
        host.waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
    }

    @Test
    fun untrustedWifiStaysOffWhenLocationIsRefused() {
        signInThrough(R.id.customizePublicWifi, "publicWifiFragment")
        host.tap(R.id.switchToggle)
        // No location grant here, so the toggle asks the system. The test feeds a denial straight
        // into the activity's callback and idles to let it be handled.
        val request = shadowOf(host.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        host.idle()
        assertFalse(preferences.isPublicWifiTurnedOn())
        assertFalse((host.view(R.id.switchToggle) as SwitchCompat).isChecked)
    }

    @Test
    fun customizeShowsProtectionOffWhenSignedOutOrWithoutLocation() {
        host.launch().waitUntil { destination == "mainFragment" }
        // These are written while signed out. Kill switch and Public Wi-Fi then show Off, but
        // Connect on start still shows On.
        preferences.putBoolean(Key.KILL_SWITCH_TURNED_ON, true)
        preferences.putBoolean(Key.PUBLIC_WIFI_TURNED_ON, true)
        preferences.putBoolean(Key.CONNECT_ON_ANDROID_START_TURNED_ON, true)
        host.tap("Customize")
        host.waitUntil { destination == "customizeFragment" }
        assertEquals(listOf("Kill switch", "Off"), row(R.id.customizeKillSwitch))
        assertEquals(listOf("Public Wi-Fi protection", "Off"), row(R.id.customizePublicWifi))
        assertEquals(listOf("Connect on start", "On"), row(R.id.customizeConnectSystemStart))
        // without the location permission the stored untrusted-Wi-Fi setting is withdrawn
        assertFalse(preferences.isPublicWifiTurnedOn())
    }
}
