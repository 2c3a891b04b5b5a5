package shared.util.base.core.ext

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.adjust.sdk.Adjust
import com.rallerex.vyprvpn.apr.R

/**
 * The project's extension helpers, called from Java as AppExtensionsKt.
 */

/** True when value is one of values; a null value matches nothing. */
fun containsString(values: Array<String>, value: String?): Boolean = value != null && value in values

/**
 * The API's base URL for a host name, which may carry a port ("host:port"). A host on this machine
 * is reached over plain http.
 */
fun buildBaseUrl(host: String, secure: Boolean): String {
    val local = host.startsWith("127.") || host.startsWith("localhost")
    return (if (secure && !local) "https://" else "http://") + host + "/"
}

/** Blocks the calling thread for the given time; used between request retries. */
fun delayMillis(millis: Int) {
    Thread.sleep(millis.toLong())
}

/** Follows a navigation action of the app's graph from this screen. */
fun Fragment.navigate(directions: NavDirections, navOptions: NavOptions? = null, extras: Navigator.Extras? = null) =
    findNavController().navigate(directions.actionId, directions.arguments, navOptions, extras)

/** Follows a navigation action of the app's graph from the activity that hosts it. */
fun FragmentActivity.navigate(directions: NavDirections) =
    (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.navigate(directions)

fun navigateTo(fragment: Fragment, directions: NavDirections) = fragment.navigate(directions)

/** Back to the previous screen of the graph. */
fun Fragment.navigateBack() = findNavController().navigateUp()

/** Hides the soft keyboard if this screen's window shows it. */
fun Fragment.hideKeyboard() {
    val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow((view ?: activity?.currentFocus)?.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(fragment: Fragment) = fragment.hideKeyboard()

/** Whether the attribution SDK is on for this install. */
fun isAdjustEnabled(): Boolean = Adjust.isEnabled()

// account and support screens

/** A licence text as the one-body list of its expandable group. */
fun com.rallerex.vyprvpn.repository.databasemodel.LicenseBody.asBodyList() = listOf(this)

/** The instance form of DialogDismisser's static dismissProgressOverlay, as Kotlin screens call it. */
fun app.common.dialog.DialogDismisser.dismissProgressOverlay() = app.common.dialog.DialogDismisser.dismissProgressOverlay()

// connection and settings screens

/** The address a server answers pings on for a protocol: the one that protocol's tunnel reaches. */
fun com.rallerex.vyprvpn.repository.databasemodel.Server.getPing(protocolType: Int): String = when (protocolType) {
    1 -> ipChameleon
    2 -> ipOpenVpn256
    else -> ip
}

/** The VPN tunnel is up. */
fun com.rallerex.vyprvpn.apr.common.GlobalStateManager.isVpnConnected(): Boolean =
    connectionStateType == com.rallerex.vyprvpn.apr.common.states.ConnectionState.CONNECTED ||
        connectionStateType == com.rallerex.vyprvpn.apr.common.states.ConnectionState.TRIGGER_CONNECTED

/**
 * No VPN tunnel is up or on its way: the state is disconnected, or only the local kill switch or
 * content blocking holds the device. A settings change then needs no reconnect.
 */
fun com.rallerex.vyprvpn.apr.common.GlobalStateManager.isTunnelDisconnected(): Boolean = connectionStateType in arrayOf(
    com.rallerex.vyprvpn.apr.common.states.ConnectionState.DISCONNECTED,
    com.rallerex.vyprvpn.apr.common.states.ConnectionState.KS_ACTIVE,
    com.rallerex.vyprvpn.apr.common.states.ConnectionState.CB_ACTIVE,
    com.rallerex.vyprvpn.apr.common.states.ConnectionState.PERMISSION_PENDING,
    com.rallerex.vyprvpn.apr.common.states.ConnectionState.PERMISSION_PENDING_KS,
    com.rallerex.vyprvpn.apr.common.states.ConnectionState.PERMISSION_PENDING_CB
)

/** A VPN tunnel is up or on its way, so a settings change applies on the next connection. */
fun com.rallerex.vyprvpn.apr.common.GlobalStateManager.isVpnActive(): Boolean = !isTunnelDisconnected()

fun com.rallerex.vyprvpn.apr.common.GlobalStateManager.isGlobalStateReady(): Boolean = isTunnelDisconnected()

fun isContentFilterEnabled(globalStateManager: com.rallerex.vyprvpn.apr.common.GlobalStateManager): Boolean =
    globalStateManager.isTunnelDisconnected()

val com.rallerex.vyprvpn.apr.common.GlobalStateManager.connectionStateLiveData get() = connectionState

private val mtuResults =
    java.util.WeakHashMap<com.rallerex.vyprvpn.apr.common.GlobalStateManager, androidx.lifecycle.MediatorLiveData<app.common.Resource<String>>>()

/** The MTU test's progress and result: the Resource messages of the state manager's message stream. */
@Suppress("UNCHECKED_CAST", "USELESS_IS_CHECK")
val com.rallerex.vyprvpn.apr.common.GlobalStateManager.mtuLiveData: androidx.lifecycle.LiveData<app.common.Resource<String>>
    get() = mtuResults.getOrPut(this) {
        androidx.lifecycle.MediatorLiveData<app.common.Resource<String>>().apply {
            addSource(messages) { if (it is app.common.Resource<*>) value = it as app.common.Resource<String> }
        }
    }

fun com.rallerex.vyprvpn.apr.common.GlobalStateManager.setMtuState(state: app.common.Resource<String>) =
    messages.postValue(state)

fun findNavController(fragment: Fragment): androidx.navigation.NavController = NavHostFragment.findNavController(fragment)

@JvmName("navigateFrom")
fun Fragment.navigateTo(directions: NavDirections) = navigate(directions)

/**
 * Location access has been granted: back to the screen that asked for it, which can now turn its
 * feature on.
 */
fun Fragment.requestLocationPermission() {
    navigateBack()
}
