package testing

import android.app.Application
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import org.robolectric.shadows.ShadowLooper

/** Waits for work on other threads (coroutines, the local server), letting the main looper run. */
fun waitFor(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Forgets the process-wide database, as a new process would. */
fun closeDatabase() {
    val field = VyprDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as VyprDatabase?)?.close()
    field.set(null, null)
}

fun Application.resetDatabase() {
    closeDatabase()
    deleteDatabase("vypr-database.db")
}

/** Opens the app's database and waits for its first-creation work (host seeds, per-app sync) to end. */
fun Application.openDatabase(): VyprDatabase {
    val database = VyprDatabase.getInstance(this)
    waitFor {
        java.util.concurrent.Executors.newSingleThreadExecutor().submit<Boolean> {
            database.hostDao().getHostNamesByType(com.rallerex.vyprvpn.repository.databasemodel.TumblerHost.Companion.HostType.API).isNotEmpty()
        }.get()
    }
    return database
}

/** Forgets the app's process-wide singletons, as a new process would: each test starts its own application. */
fun resetProcess() {
    closeDatabase()
    com.rallerex.vyprvpn.repository.api.DNSTumbler.instance = null
    com.rallerex.vyprvpn.apr.service.notifications.VyprNotificationManager.instance = null
    com.rallerex.vyprvpn.patterns.ProgressOverlayDialog.instance = null
    // services: the state the widget draws
    app.connection.TrafficMonitor.connectionState = com.rallerex.vyprvpn.apr.common.states.ConnectionState.DISCONNECTED
    // connection screens: the server list's pings of an earlier process
    com.rallerex.vyprvpn.apr.ui.server.ServerViewModel.pingCache = null
    // and the OpenVPN daemons the process started
    openvpndaemon.OpenVpnDaemonStandIn.stopAll()
    app.connection.TrafficMonitor.lastTrafficDown = 0
}
