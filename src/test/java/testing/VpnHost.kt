package testing

import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import localapi.LocalApiServer
import org.junit.runners.model.InitializationError
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import vpnserver.VpnServerStandIn
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs engine tests with Robolectric binding the app's declared services for real (the VPN services
 * the engine binds are created and their binders handed back).
 */
class EngineTestRunner @Throws(InitializationError::class) constructor(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    companion object {
        init {
            System.setProperty("robolectric.bindRealServices", "true")
        }
    }
}

/** A tun interface the app established, as its builder was set up. */
class Tun(val session: String?, val addresses: List<String>, val routes: List<String>, val dnsServers: List<String>,
          val disallowedApps: List<String> = emptyList())

/**
 * The tun interface: Robolectric does not shadow VpnService.Builder.establish(), so this one records the
 * builder's settings and hands out a descriptor of a scratch file.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @RealObject
    lateinit var builder: VpnService.Builder

    @Implementation
    fun establish(): ParcelFileDescriptor {
        val config = ReflectionHelpers.getField<Any>(builder, "mConfig")
        fun strings(owner: Any, field: String) = (ReflectionHelpers.getField<List<*>?>(owner, field) ?: emptyList<Any>()).map { it.toString() }
        established.add(Tun(ReflectionHelpers.getField(config, "session"), strings(builder, "mAddresses"),
            strings(builder, "mRoutes"), strings(config, "dnsServers"), strings(config, "disallowedApplications")))
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        val established = CopyOnWriteArrayList<Tun>()
    }
}

/**
 * The machine the app runs on: the vendor's API and the VPN servers of the location "us1.local", with
 * an account signed in and that location chosen.
 */
class VpnHost {
    val app: VpnApplication = VpnApplication.getInstance()
    val api = LocalApiServer(0).start()
    val account: LocalApiServer.Account = api.addAccount("user@example.com", "secret")
    val openVpn = server(0, null)
    val chameleon = server(0, 2)
    val wireGuard = server(51820, null)
    val preferences = app.vyprPreferences
    val stateMachine = app.businessLogic.stateMachine
    val controller = app.businessLogic.analytics

    private fun server(port: Int, chameleonVersion: Int?) = VpnServerStandIn(api.hostnameOf("us1"), port, chameleonVersion).apply {
        accounts = java.util.function.BiPredicate { user, password -> api.accounts[user.substringBefore('|')]?.password == password }
        onTunnelUp = java.util.function.Consumer { api.connectedHostname = it }
        start()
    }

    init {
        ShadowVpnService.setPrepareResult(null)
        ShadowVpnServiceBuilder.established.clear()
        preferences.putString(Key.API_HOST_NAME, api.host())
        preferences.putString(Key.CURRENT_VPN_SERVER, api.hostnameOf("us1"))
        app.accountManager.saveCredentials(account.email, account.password)
        app.accountManager.loginAsync(account.email, account.password, true)
        val dao = VyprDatabase.getInstance(app).serverDao()
        waitFor { app.accountManager.isLoggedIn() && offMain { dao.getServer(api.hostnameOf("us1")) } != null }
        preferences.putBoolean(Key.PROTOCOL_OPENVPN_256_IS_AUTO, false)
        preferences.putInt(Key.PROTOCOL_OPENVPN_256_MANUAL_PORT, openVpn.port())
        // the location offers Chameleon on port ranges: narrow them to the stand-in's port
        offMain { dao.saveServers(listOf(dao.getServer(api.hostnameOf("us1")).copy(ports = "[[${chameleon.port()},${chameleon.port()}]]"))) }
    }

    private fun <T> offMain(work: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit<T>(work).get()

    val state: ConnectionState get() = app.globalStateManager.connectionState.value.connectionState

    /** Connects over the protocol from the main screen and waits for the engine to settle. */
    fun connect(protocol: Int): ConnectionState {
        preferences.setProtocol(protocol)
        controller.connect(com.rallerex.vyprvpn.apr.common.AppConstants.ConnectType.UI_IN_APP)
        waitFor(20000) { state != ConnectionState.MANUAL_CONNECTING && state != ConnectionState.PERMISSION_PENDING }
        return state
    }

    fun disconnect(): ConnectionState {
        controller.disconnect(com.rallerex.vyprvpn.apr.common.AppConstants.ConnectType.UI_IN_APP)
        waitFor(20000) { state == ConnectionState.DISCONNECTED }
        return state
    }

    fun close() {
        if (state != ConnectionState.DISCONNECTED && state != ConnectionState.KS_ACTIVE) runCatching { disconnect() }
        listOf(openVpn, chameleon, wireGuard).forEach { it.stop() }
        api.stop()
    }
}
