/*
 * Tests the app's work outside its screens, under a runner that resets WorkManager's and
 * JobIntentService's static state for each test. Each test builds an AppHost and usually signs in
 * to OpenVPN on us1's local server. It then plays Android's part by hand: it sends broadcasts,
 * builds the services the app started and hands them their intents, and runs scheduled jobs
 * through onHandleWork or SystemJobService.onStartJob. Results are read from the connection state,
 * preferences, notifications, the widget's views or the API's analytics events. The started list
 * holds each started-service intent once; helpers filter it by class and remove what they have
 * run.
 */
package host

import android.Manifest
import android.app.Notification
import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.PersistableBundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.work.WorkManager
import androidx.work.impl.background.systemjob.SystemJobService
import app.database.model.WifiNetwork
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.AppConstants
import com.rallerex.vyprvpn.apr.common.NetworkTestService
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.workers.SettingsStatusWorker
import com.rallerex.vyprvpn.apr.common.workers.UpdatesListWorker
import com.rallerex.vyprvpn.apr.service.ConnectionNotificationService
import com.rallerex.vyprvpn.apr.service.NotificationActionService
import com.rallerex.vyprvpn.apr.service.VyprOnBootJobService
import com.rallerex.vyprvpn.apr.widgets.NewWidgetLarge
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import java.lang.reflect.Method
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVpnService
import testing.ShadowProtectingVpnService
import testing.ShadowVpnServiceBuilder

/**
 * Robolectric's runner; WorkManager's process-wide instance is dropped before each test's application starts, as
 * in a new process (else the application's work would go to the previous test's application).
 */
class ServicesTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * Classes are loaded through the sandbox's class loader, because the test's code runs against
     * those copies; the same classes from the runner's own loader would hold other statics.
     * Setting both WorkManagerImpl instances to null makes the next getInstance build one for the
     * new application. Clearing sClassWorkEnqueuer does the same for JobIntentService. All of this
     * happens before super.beforeTest.
     */
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val workManager = sandbox.robolectricClassLoader.loadClass("androidx.work.impl.WorkManagerImpl")
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { workManager.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        // and JobIntentService's enqueuers, which hold the JobScheduler of the application that first enqueued
        val jobIntentService = sandbox.robolectricClassLoader.loadClass("androidx.core.app.JobIntentService")
        (jobIntentService.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** What the app does outside its screens (notification, widget, boot, Wi-Fi, workers), from the program's start. */
@RunWith(ServicesTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class, ShadowProtectingVpnService::class])
class ServicesJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own AppHost and application.
     */
    private val host = AppHost()
    private val preferences = host.app.vyprPreferences
    private val state get() = host.app.globalStateManager.connectionState.value.connectionState
    /**
     * Accepts TRIGGER_CONNECTED as well as CONNECTED; the untrusted Wi-Fi test waits on it.
     */
    private val connected get() = state == ConnectionState.CONNECTED || state == ConnectionState.TRIGGER_CONNECTED
    /**
     * nextStartedService removes each intent it returns, so every intent drained so far is kept
     * here for later filters by class.
     */
    private val started = mutableListOf<Intent>()

    /**
     * KS_ACTIVE also counts as down, so a test that ends with the kill switch active is not
     * disconnected again. Failures are swallowed so that host.close still runs.
     */
    @After
    fun close() {
        // the connection ends with the test, so that the daemon of this application stops
        if (state != ConnectionState.DISCONNECTED && state != ConnectionState.KS_ACTIVE) runCatching {
            host.app.businessLogic.analytics.disconnect(AppConstants.ConnectType.UI_IN_APP)
            host.waitUntil(20000) { state == ConnectionState.DISCONNECTED || state == ConnectionState.KS_ACTIVE }
        }
        host.close()
    }

    /**
     * A user of the app, set to OpenVPN on Los Angeles' server (a stand-in on this machine), taps Connect, logs
     * in on the way and is connected.
     */
    private fun signIn() {
        // A null prepare result makes VpnService.prepare report that no consent dialog is needed.
        ShadowVpnService.setPrepareResult(null)
        host.api.addAccount("user@example.com", "secret")
        // The server must exist before its port is written as OpenVPN's manual port below.
        val openVpn = host.vpnServer()
        preferences.putString(Key.CURRENT_VPN_SERVER, host.api.hostnameOf("us1"))
        preferences.putBoolean(Key.IS_FASTEST_SERVER_SELECTED, false)
        preferences.setProtocol(2)
        preferences.putBoolean(Key.PROTOCOL_OPENVPN_256_IS_AUTO, false)
        preferences.putInt(Key.PROTOCOL_OPENVPN_256_MANUAL_PORT, openVpn.port())
        // All preferences are set before launch; the 30 s wait covers the connect that follows the
        // log-in.
        host.launch().logIn("user@example.com", "secret")
        host.waitUntil(30000) { state == ConnectionState.CONNECTED }
    }

    private fun disconnectInApp() {
        // The button toggles, and this helper is called only while connected, so the tap
        // disconnects.
        host.tap(R.id.mainConnectDisconnectButton)
        host.waitUntil(20000) { state == ConnectionState.DISCONNECTED }
    }

    /** The intents the app has started services of this class with, in order. */
    private fun startedFor(type: Class<out Service>): List<Intent> {
        // Drains any new started-service intents into started before filtering, so intents for
        // other classes stay for later calls.
        generateSequence { shadowOf(host.app).nextStartedService }.toCollection(started)
        return started.filter { it.component?.className == type.name }
    }

    /** The system's part: the service is made and handed the intent. */
    private fun <T : Service> run(type: Class<T>, intent: Intent): T = Robolectric.buildService(type, intent).create().startCommand(0, 1).get()

    /** Hands the app's notification-action intents to NotificationActionService, as Android would. */
    private fun runActions() = startedFor(NotificationActionService::class.java).forEach {
        // Removed before it runs, so no intent is handed to the service twice when runActions is
        // called again.
        started.remove(it)
        run(NotificationActionService::class.java, it)
    }

    /** The status notifications the app had shown: each started intent handed to ConnectionNotificationService. */
    private fun notifications(): List<Notification> = startedFor(ConnectionNotificationService::class.java)
        .map { shadowOf(run(ConnectionNotificationService::class.java, it)).lastForegroundNotification }

    /**
     * A notification with no actions gives an empty list.
     */
    private fun Notification.actionTitles() = actions.orEmpty().map { it.title.toString() }

    /** Runs the job JobScheduler was handed for this JobIntentService, as Android would. */
    private fun runJob(type: Class<out JobIntentService>, id: Int, work: Intent) {
        // Asserts the app has a job pending under this id before running its work. onHandleWork is
        // called by reflection on another thread while the test polls done through the host's
        // wait. get then surfaces any exception the work threw.
        assertNotNull(host.app.getSystemService(JobScheduler::class.java).getPendingJob(id))
        val service = Robolectric.buildService(type).create().get()
        val done = Executors.newSingleThreadExecutor().submit { type.getMethod("onHandleWork", Intent::class.java).invoke(service, work) }
        host.waitUntil { done.isDone }
        done.get()
    }

    @Test
    fun statusNotificationFollowsTheConnectionAndItsActionsReachTheEngine() {
        signIn()
        // Every notification intent so far is kept, so the first one offering only Cancel is the
        // connecting one, and the last one is the connected one.
        host.waitUntil { notifications().lastOrNull()?.actionTitles() == listOf("Disconnect") }
        val shown = notifications()
        val connecting = shown.first { it.actionTitles() == listOf("Cancel") }
        assertEquals("Connecting to Los Angeles", connecting.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Connected to Los Angeles", shown.last().extras.getString(Notification.EXTRA_TEXT))

        // with the kill switch on, Disconnect from the notification leaves the kill switch's notification, which offers Connect
        preferences.putBoolean(Key.KILL_SWITCH_TURNED_ON, true)
        // Clearing started drops the earlier notification intents, so notifications() from here on
        // sees only those started after Disconnect.
        started.clear()
        // Sending the action starts NotificationActionService; runActions then builds that service
        // and hands it the intent.
        shown.last().actions.single().actionIntent.send()
        runActions()
        host.waitUntil(20000) { state == ConnectionState.KS_ACTIVE && notifications().lastOrNull()?.actionTitles() == listOf("Connect", "Settings") }
        assertEquals("Internet traffic is blocked until the VPN connects.", notifications().last().extras.getString(Notification.EXTRA_TEXT))
        // Connect is the first of the two actions.
        notifications().last().actions.first().actionIntent.send()
        runActions()
        host.waitUntil(30000) { state == ConnectionState.CONNECTED }
        assertEquals("user - notification", preferences.getString(Key.LAST_CONNECTION_START_REASON))
    }

    @Test
    fun bootConnectsOnlyWithConnectOnStartTurnedOn() {
        signIn()
        disconnectInApp()
        // The broadcast alone does not connect. The job that runJob finds pending under 1001 is
        // what acts on the boot.
        host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        host.idle()
        runJob(VyprOnBootJobService::class.java, 1001, Intent())
        host.idle(1000)
        // With connect-on-start off, the job leaves the app disconnected; the second boot, with it
        // on, connects.
        assertEquals(ConnectionState.DISCONNECTED, state)

        preferences.putBoolean(Key.CONNECT_ON_ANDROID_START_TURNED_ON, true)
        host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        host.idle()
        runJob(VyprOnBootJobService::class.java, 1001, Intent())
        host.waitUntil(30000) { state == ConnectionState.CONNECTED }
        assertEquals("connect on os start", preferences.getString(Key.LAST_CONNECTION_START_REASON))
    }

    @Test
    fun bootConnectsOnMobileDataWhileUntrustedWifiIsWatched() {
        signIn()
        disconnectInApp()
        // The permission and PUBLIC_WIFI_TURNED_ON turn on untrusted Wi-Fi watching. No Wi-Fi
        // network is joined here, and the boot still connects.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        preferences.putBoolean(Key.PUBLIC_WIFI_TURNED_ON, true)
        preferences.putBoolean(Key.CONNECT_ON_ANDROID_START_TURNED_ON, true)
        host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        host.idle()
        runJob(VyprOnBootJobService::class.java, 1001, Intent())
        host.waitUntil(30000) { state == ConnectionState.CONNECTED }
    }

    /** The phone joins the Wi-Fi network: the system's broadcast, the app's network test job after its delay, and the services it starts. */
    private fun joinWifi(ssid: String) {
        val wifi = host.app.getSystemService(WifiManager::class.java)
        shadowOf(wifi).setConnectionInfo(WifiInfo.Builder().setSsid(ssid.toByteArray()).setNetworkId(ssid.length).build())
        // The same connected Wi-Fi info is set as the active network and also carried in the
        // broadcast's networkInfo extra.
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info))
        host.idle()
        // Moves the main looper on by 5 s, so the app's delayed scheduling runs before runJob
        // looks for job 1000.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        runJob(NetworkTestService::class.java, 1000, Intent())
        host.idle(1000)
        // Hands on any intents the job sent to NotificationActionService, which runJob alone would
        // leave unrun.
        runActions()
    }

    @Test
    fun untrustedWifiTriggersAConnectAndATrustedOneDoesNot() {
        signIn()
        disconnectInApp()
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        preferences.putBoolean(Key.PUBLIC_WIFI_TURNED_ON, true)
        // Home is stored in the Wi-Fi network table from a background thread, as Room requires.
        Executors.newSingleThreadExecutor().submit { VyprDatabase.getInstance(host.app).wifiNetworkDao().insert(WifiNetwork("Home")) }.get()

        joinWifi("Home")
        // Home is in the table, so joining it leaves the app disconnected.
        assertEquals(ConnectionState.DISCONNECTED, state)

        joinWifi("Cafe")
        // Cafe is not in the table; the wait also accepts TRIGGER_CONNECTED.
        host.waitUntil(30000) { connected }
        assertEquals("connect on untrusted wifi", preferences.getString(Key.LAST_CONNECTION_START_REASON))
    }

    @Test
    fun widgetToggleConnectsAndDisconnectsAndItsLayoutFollows() {
        signIn()
        val widgets = shadowOf(AppWidgetManager.getInstance(host.app))
        // The widget is created with the disconnected layout; the check below shows that it reads
        // Connected while signed in and connected.
        val id = widgets.createWidget(NewWidgetLarge::class.java, R.layout.vypr_widget_large_disconnected)
        // the home screen holds the widget's views, which no window of the app shows
        fun texts(view: View): List<String> = when {
            // A view that is not VISIBLE is skipped along with all its children, and blank texts
            // are dropped.
            view.visibility != View.VISIBLE -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> listOfNotNull((view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() })
        }
        fun widgetTexts() = texts(widgets.getViewFor(id))
        fun tapWidget() {
            // Clicking widget_on starts NotificationActionService, which runActions then runs.
            widgets.getViewFor(id).findViewById<View>(R.id.widget_on).performClick()
            runActions()
        }

        assertTrue(widgetTexts().contains("Connected"))

        tapWidget()
        host.waitUntil(20000) { state == ConnectionState.DISCONNECTED }
        host.waitUntil { widgetTexts().contains("Disconnected") }

        tapWidget()
        host.waitUntil(30000) { state == ConnectionState.CONNECTED }
        host.waitUntil { widgetTexts().containsAll(listOf("Connected", "Los Angeles")) }
        assertEquals("user - home screen widget", preferences.getString(Key.LAST_CONNECTION_START_REASON))
    }

    /** Runs the job WorkManager handed JobScheduler for this unique work, as Android does once its time and conditions come. */
    private fun runScheduledWork(name: String) {
        // The unique work must have exactly one entry, and exactly one pending job must hold its
        // id in the EXTRA_WORK_SPEC_ID extra.
        val id = WorkManager.getInstance(host.app).getWorkInfosForUniqueWork(name).get().single().id.toString()
        val job = host.app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single { it.extras.getString("EXTRA_WORK_SPEC_ID") == id }
        // JobParameters is built by reflection from its constructor with the most parameters. Each
        // int gets the job id, each long 0, each boolean false, the PersistableBundle the job's
        // extras, and any other type null.
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        val params = constructor.newInstance(*constructor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> job.id
                Long::class.javaPrimitiveType -> 0L
                Boolean::class.javaPrimitiveType -> false
                PersistableBundle::class.java -> job.extras
                else -> null
            }
        }.toTypedArray()) as JobParameters
        // SystemJobService finds the work through the extras passed in and runs its worker.
        Robolectric.buildService(SystemJobService::class.java).create().get().onStartJob(params)
    }

    @Test
    fun updatesListAndSettingsStatusWorkersRun() {
        signIn()
        // the daily check of the versions file, when its time comes
        preferences.remove(Key.VERSIONS_FILE)
        // UpdatesListWorker's unique work is named by its simple class name, while
        // SettingsStatusWorker's (below) is named by its full class name.
        runScheduledWork(UpdatesListWorker::class.java.simpleName)
        host.waitUntil { preferences.getString(Key.VERSIONS_FILE).isNotEmpty() }
        // and the daily settings report
        runScheduledWork(SettingsStatusWorker::class.java.name)
        host.waitUntil { host.api.analyticsEvents.any { it.get("event").asString == "Settings Status" } }
        val report = host.api.analyticsEvents.last { it.get("event").asString == "Settings Status" }.getAsJsonObject("properties")
        // The report names the protocol that signIn set.
        assertEquals("OpenVPN-256", report.get("protocol").asString)
    }

    @Test
    fun rateUsPromptAfterTheThirdSuccessfulConnection() {
        // the user's third connection
        preferences.putInt(Key.SUCCESSFUL_CONNECTION_COUNT, 2)
        signIn()
        // The stored 2 plus this connection makes 3, the count at which the prompt shows.
        assertEquals(3, preferences.getInt(Key.SUCCESSFUL_CONNECTION_COUNT, 0))
        // Searches every dialog shown that is still showing, not only the latest.
        host.waitUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains("Enjoying the app?") } }
    }

    // The rules these triggers rest on

    @Test
    fun bootWhileSignedOutConnectsNothing() {
        // Launched but never signed in.
        host.launch().waitUntil { destination == "mainFragment" }
        preferences.putBoolean(Key.CONNECT_ON_ANDROID_START_TURNED_ON, true)
        host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        host.idle()
        runJob(VyprOnBootJobService::class.java, 1001, Intent())
        host.idle(1000)
        assertEquals(ConnectionState.DISCONNECTED, state)
        assertEquals("", preferences.getString(Key.LAST_CONNECTION_START_REASON))
    }

    @Test
    fun untrustedWifiWhileConnectedLeavesTheConnectionAlone() {
        signIn()
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        preferences.putBoolean(Key.PUBLIC_WIFI_TURNED_ON, true)
        joinWifi("Cafe")
        host.idle(1000)
        assertEquals(ConnectionState.CONNECTED, state)
        // The reason is still that of signIn's connect, so joining the untrusted Wi-Fi started no
        // new connect.
        assertEquals("user - main screen ui", preferences.getString(Key.LAST_CONNECTION_START_REASON))
    }
}
