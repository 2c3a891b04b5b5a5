package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import localapi.LocalApiServer
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The host's part of the program's start: the vendor's API on this machine, the application Robolectric
 * has created, and MainActivity launched from the launcher intent, as the phone's launcher would.
 */
class AppHost {
    val api: LocalApiServer = LocalApiServer(0).start()
    val app: VpnApplication = VpnApplication.getInstance()
    lateinit var controller: ActivityController<out Activity>
    val activity: FragmentActivity get() = controller.get() as FragmentActivity

    init {
        app.vyprPreferences.putString(Key.API_HOST_NAME, api.host())
        app.vyprPreferences.putString(Key.CURRENT_TUMBLER_DOWNLOAD_HOST, api.host())
    }

    fun launch(): AppHost {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        controller = Robolectric.buildActivity(type, intent).setup()
        idle()
        return this
    }

    /**
     * From the main screen of a signed-out user: Connect, the log-in link, the account typed in and
     * "Log in"; waits for the main screen of the signed-in user. onForm runs with the form shown.
     */
    fun logIn(email: String, password: String, onForm: () -> Unit = {}) {
        waitUntil { destination == "mainFragment" }
        tap(R.id.mainConnectDisconnectButton)
        tap(R.id.loginLink)
        onForm()
        type(R.id.logInEmailTextbox, email)
        type(R.id.logInPasswordTextbox, password)
        tap(R.id.logInButton)
        waitUntil { destination == "mainFragment" && app.accountManager.isLoggedIn() }
    }

    /** Lets the main looper and the app's other threads run for a while, the looper's clock keeping pace. */
    fun idle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        do {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Runs the looper until the condition holds, or fails with the screen shown. */
    fun waitUntil(timeoutMillis: Long = 15000, condition: AppHost.() -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out on ${screen()}" }
            idle(50)
        }
    }

    /** The navigation destination shown, by its id name. */
    val destination: String?
        get() = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment?)
            ?.navController?.currentDestination?.id?.let { app.resources.getResourceEntryName(it) }

    /** The texts the user can see, top to bottom as the views are laid out. */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        root is TextView && root.text.isNotBlank() -> listOf(root.text.toString())
        else -> emptyList()
    }

    fun screen() = "[$destination] " + texts().joinToString(" | ")

    fun view(id: Int): View = activity.findViewById<View>(id) ?: error("no view ${app.resources.getResourceEntryName(id)} on ${screen()}")

    /** Taps the shown view with this text. */
    fun tap(text: String) {
        val view = find(activity.window.decorView) { it is TextView && it.text.toString() == text }
            ?: error("nothing reads \"$text\" on ${screen()}")
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        idle()
    }

    fun tap(id: Int) {
        view(id).performClick()
        idle()
    }

    fun type(id: Int, text: String) {
        (find(view(id)) { it is EditText } as EditText).setText(text)
        idle(50)
    }

    private fun find(root: View, test: (View) -> Boolean): View? = when {
        !root.isShown -> null
        test(root) -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    /** Draws the window into a PNG file. */
    fun screenshot(file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private val vpnServers = mutableListOf<vpnserver.VpnServerStandIn>()

    /** A VPN server of the location (its label) that knows the local server's accounts, on a port of its own unless given. */
    fun vpnServer(label: String = "us1", port: Int = 0) = vpnserver.VpnServerStandIn(api.hostnameOf(label), port, null).apply {
        accounts = java.util.function.BiPredicate { user, password -> api.accounts[user.substringBefore('|')]?.password == password }
        onTunnelUp = java.util.function.Consumer { api.connectedHostname = it }
        start()
        vpnServers.add(this)
    }

    fun close() {
        runCatching { controller.pause().stop().destroy() }
        api.stop()
        testing.resetProcess()
        vpnServers.forEach { it.stop() }
    }
}

// Account and support jobs: the dialog on top (modals), its texts and its buttons.
val AppHost.dialog: android.app.Dialog?
    get() = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

fun AppHost.dialogTexts(): List<String> = dialog?.window?.decorView?.let { texts(it) } ?: emptyList()

/** Taps the button of the dialog on top that reads this text. */
fun AppHost.tapDialog(text: String) {
    val buttons = listOf(android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE)
        .mapNotNull { (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(it) }
    (buttons.firstOrNull { it.text.toString() == text } ?: error("no dialog button \"$text\" in ${dialogTexts()}")).performClick()
    idle()
}

/**
 * Opens the drawer with the title bar's menu icon. Robolectric draws no frames, so the drawer's slide is
 * driven here as each drawn frame would drive it.
 */
fun AppHost.openDrawer() {
    tap(R.id.overFlowButton)
    val drawer = view(R.id.drawerLayout) as androidx.drawerlayout.widget.DrawerLayout
    waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(androidx.core.view.GravityCompat.START) }
}
