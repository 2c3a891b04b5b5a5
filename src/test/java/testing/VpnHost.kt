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
import vpnserver.VpnServerStandIn
import java.io.File
import java.net.DatagramSocket
import java.net.InetAddress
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
 * The tun interface: Robolectric does not shadow VpnService.Builder (its String overloads need hidden
 * InetAddress API), so this one records the settings and hands out a descriptor of a scratch file.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    private var session: String? = null
    private val addresses = mutableListOf<String>()
    private val routes = mutableListOf<String>()
    private val dnsServers = mutableListOf<String>()
    private val disallowed = mutableListOf<String>()

    @Implementation
    fun setSession(session: String?): VpnService.Builder? = builder.also { this.session = session }

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder? = builder.also { addresses.add("$address/$prefixLength") }

    @Implementation
    fun addAddress(address: InetAddress, prefixLength: Int): VpnService.Builder? = addAddress(address.hostAddress!!, prefixLength)

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder? = builder.also { routes.add("$address/$prefixLength") }

    @Implementation
    fun addRoute(address: InetAddress, prefixLength: Int): VpnService.Builder? = addRoute(address.hostAddress!!, prefixLength)

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder? = builder.also { dnsServers.add(address) }

    @Implementation
    fun addDnsServer(address: InetAddress): VpnService.Builder? = addDnsServer(address.hostAddress!!)

    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder? = builder.also { disallowed.add(packageName) }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        established.add(Tun(session, addresses.toList(), routes.toList(), dnsServers.toList(), disallowed.toList()))
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    @RealObject
    lateinit var builder: VpnService.Builder

    companion object {
        val established = CopyOnWriteArrayList<Tun>()
    }
}

/** Sockets kept out of the tunnel: Robolectric shadows only protect(Socket). */
@Implements(VpnService::class)
class ShadowProtectingVpnService : ShadowVpnService() {
    @Implementation
    protected fun protect(socket: DatagramSocket): Boolean = true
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
        try {
            signIn()
        } catch (e: Throwable) {
            stopServers()
            throw e
        }
    }

    private fun signIn() {
        ShadowVpnService.setPrepareResult(null)
        ShadowVpnServiceBuilder.established.clear()
        preferences.putString(Key.API_HOST_NAME, api.host())
        preferences.putString(Key.CURRENT_TUMBLER_DOWNLOAD_HOST, api.host())
        preferences.putString(Key.CURRENT_VPN_SERVER, api.hostnameOf("us1"))
        preferences.putBoolean(Key.IS_FASTEST_SERVER_SELECTED, false)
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
        stopServers()
    }

    private fun stopServers() {
        listOf(openVpn, chameleon, wireGuard).forEach { it.stop() }
        api.stop()
    }
}
