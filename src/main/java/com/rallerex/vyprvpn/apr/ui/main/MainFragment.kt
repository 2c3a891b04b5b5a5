/*
 * Drives the main VPN screen: it inflates the layout under a theme taken from the view model,
 * wires the connect/disconnect button and the server selector, and keeps the views in step with
 * connection, kill-switch and network state. onCreateView must run first because it assigns
 * viewModel, which onViewCreated, onResume and updateViewsForState all read. Observer objects from
 * ui.main.helpers receive this fragment and are registered on the view lifecycle. While connected,
 * onResume starts a once-per-second timer that posts to the main thread to show elapsed connected
 * time, and onPause cancels it.
 */
package com.rallerex.vyprvpn.apr.ui.main

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import app.common.event.CompoundConnectionState
import app.di.Marker
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.apr.ui.MainActivity
import com.rallerex.vyprvpn.apr.ui.login.LoginFragment
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.TitleBar
import timber.log.Timber
import ui.main.helpers.ActionMainFragmentToLoginFragment
import ui.main.helpers.ConnectButtonEnabler
import ui.main.helpers.ConnectionStateObserver
import ui.main.helpers.ConnectionTimestampObserver
import ui.main.helpers.IpLocationObserver
import ui.main.helpers.MainFragmentArgs
import ui.main.helpers.SelectedServerObserver
import java.util.Timer
import java.util.TimerTask

class MainFragment : Fragment(), Marker {
    /**
     * Must be assigned before onCreateView; reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var viewModel: MainViewModel

    @JvmField val creationTime = SystemClock.elapsedRealtime()
    /**
     * Stays null until assigned outside the code here; onResume only checks for a theme change
     * when it is set, and updateViewsForState prefers its connectionState over the live value.
     */
    @JvmField
    var lastState: CompoundConnectionState? = null
    /**
     * Milliseconds on the elapsedRealtime clock, reloaded on every onResume; a null lastChangeTime
     * gives 0, so the label would then count from boot.
     */
    var connectTime: Long = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment; the timer task uses it to
     * get from its background thread back to that thread before touching views.
     */
    private val handler = Handler()
    private var timer: Timer? = null

    /**
     * Read once, on first use in onCreateView, so onResume can compare this cached value with the
     * current screenTheme.
     */
    private val themeResId: Int by lazy { viewModel.screenTheme }

    val statusForThemeChange by lazy {
        arrayOf(
                ConnectionState.CONNECTED,
                ConnectionState.TRIGGER_CONNECTED,
                ConnectionState.DISCONNECTED
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this, (viewModelFactory)).get(MainViewModel::class.java)
        // The cloned inflater resolves layout attributes against themeResId instead of the host
        // activity's theme.
        val clonedInflater = inflater.cloneInContext(ContextThemeWrapper(inflater.context, themeResId))
        return clonedInflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // A cancelled Timer cannot be scheduled again, so onResume builds a fresh one each time.
        timer?.let { it.cancel() }
    }
    override fun onResume() {
        super.onResume()
        // Skipped while lastState is still null; otherwise a changed screenTheme rebuilds the
        // screen, because the inflated views keep the old theme.
        if (lastState != null) {
            if (themeResId != viewModel.screenTheme) {
                reloadMainScreen()
            }
        }

        connectTime = viewModel.globalStateManager.lastChangeTime ?: 0

        if (viewModel.isConnected) {
            val handler = this.handler
            // Refreshes the connected-time label once per second
            val timerTask: TimerTask = object : TimerTask() {
                // Runs on the Timer's own thread, so all view work is posted to the handler.
                override fun run() {
                    handler.post {
                        // the view may already be gone when the task fires
                        val timeConnectedField = (view?.findViewById<AppCompatTextView>(R.id.timeConnected)) ?: return@post
                        // Example: 3,725,000 ms gives 3725 s, so hours 1, remainder 125, minutes
                        // 2, seconds 5, shown as "01:02:05"; hours are not capped, so 100 or more
                        // hours print three digits.
                        val timeMili = SystemClock.elapsedRealtime() - connectTime
                        var toExpired = (timeMili)/1000
                        val hours = toExpired / 3600
                        toExpired %= 3600
                        val minutes = toExpired / 60
                        toExpired %= 60
                        val seconds = toExpired
                        timeConnectedField.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
                    }
                }
            }
            // A non-daemon timer thread that keeps running until cancel is called in onPause.
            val timer = Timer(false)
            timer.schedule(timerTask, 0, 1000)
            this.timer = timer
        }
    }

    /**
     * Loops the connected animation: each time it ends, start is posted to the connected image
     * view; once the fragment has no view nothing is posted and the loop stops.
     */
    private class AnimationRestartCallback internal constructor(
            private val animation: AnimatedVectorDrawableCompat,
            private val fragment: MainFragment
    ) :
            Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            fragment.view?.findViewById<AppCompatImageView>(R.id.imageViewConnected)?.post(animation::start)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the initial UI from the view model before any observer delivers a value.
        updateViewsForState(viewModel.isConnected)

        requireView().findViewById<OpacityButton>(R.id.mainConnectDisconnectButton).setOnClickListener { button ->
            // if the user is not logged in, we must go to the login screen
            val isLoggedIn = viewModel.accountManager.isLoggedIn()

            // a pending forced update while not connected opens the update screen
            val needsForceUpdate = viewModel.globalStateManager.connectionInfo.value?.isNeedUpdate == true && !viewModel.isConnected
            // Logged in with no pending forced update toggles the VPN; logged in with a forced
            // update while disconnected opens the update screen; not logged in opens login in
            // create-account mode.
            if (isLoggedIn && !needsForceUpdate) {
                viewModel.toggleVpnConnection()
            }
            else if (isLoggedIn && needsForceUpdate) {
                findNavController().navigate(
                        ActionOnlyNavDirections(R.id.action_global_forceUpdateFragment))
            } else {
                findNavController().navigate(
                        ActionMainFragmentToLoginFragment(
                                1,
                                LoginFragment.Mode.CREATE_ACCOUNT.value
                        )
                )
            }
            // Whichever branch ran, the button is disabled and ConnectButtonEnabler is scheduled
            // 800 ms later on the button's handler, which blocks rapid repeated taps in between.
            requireView().findViewById<OpacityButton>(R.id.mainConnectDisconnectButton).isEnabled = false
            button.handler.postDelayed(ConnectButtonEnabler(this), 800)
        }

        // Bound to viewLifecycleOwner so the observers are removed when the view is destroyed and
        // are not added twice when it is recreated.
        viewModel.globalStateManager.connectionState.observe(viewLifecycleOwner, ConnectionStateObserver(this))
        viewModel.globalStateManager.events.observe(viewLifecycleOwner, ConnectionTimestampObserver(this))

        // Missing arguments are replaced by an empty Bundle so fromBundle never receives null.
        val mainFragmentArgs = MainFragmentArgs.fromBundle(arguments ?: Bundle())

        if (mainFragmentArgs.connectVpn) {
            (activity as? MainActivity)?.connectVpnEvenIfConnected()
        }

        // -1 means nothing is pending; 1 and 2 open the customize screen with that value under
        // "nextDestination", 3 opens the forced-update screen, and any other value navigates
        // nowhere but still clears the arguments.
        if (mainFragmentArgs.nextDestination != -1) {
            Timber.d("Launching customize screen. nextDestination is ${mainFragmentArgs.nextDestination}")
            when (mainFragmentArgs.nextDestination) {
                1 -> {
                    val bundle = Bundle().apply { putInt("nextDestination", 1) }
                    findNavController().navigate(R.id.action_mainFragment_to_customizeFragment, bundle)
                }
                2 -> {
                    val bundle = Bundle().apply { putInt("nextDestination", 2) }
                    findNavController().navigate(R.id.action_mainFragment_to_customizeFragment, bundle)
                }
                3 -> findNavController().navigate(
                        ActionOnlyNavDirections(R.id.action_global_forceUpdateFragment))
            }

            // Clear the consumed arguments.
            arguments?.clear()
        }

        requireView().findViewById<TitleBar>(R.id.titleBar).requestFocus()

        viewModel.serverItem.observe(viewLifecycleOwner, SelectedServerObserver(this))
        viewModel.refreshSelectedServer()

        viewModel.refreshCountryLocation()
        viewModel.ipLocation.observe(viewLifecycleOwner, IpLocationObserver(this))

        // The navigation drawer is set up only when the host is MainActivity.
        if (activity is MainActivity) {
            val titleBar = requireView().findViewById<TitleBar>(R.id.titleBar)
            (activity as? MainActivity)?.setupNavigationDrawer(titleBar)
        }
    }

    /**
     * No cache is kept: each call searches the current view and returns null once the view is
     * gone.
     */
    fun findCachedViewById(viewId: Int): View? = view?.findViewById(viewId)

    /**
     * popUpTo the main destination inclusive, together with single-top, replaces this instance
     * with a new one whose lazy themeResId reads the current theme.
     */
    fun reloadMainScreen() {
        val options = NavOptions.Builder()
                .setPopUpTo(R.id.mainFragment, true)
                .setLaunchSingleTop(true)
                .build()
        findNavController().navigate(R.id.mainFragment, Bundle(), options)
    }

    /**
     * Lack of network takes precedence, so KS_ACTIVE without network still shows the plain
     * disconnected shield and the not-connected text.
     */
    fun updateConnectionUi(state: ConnectionState) {
        if (!NetworkConnectivity.networkConnected) {
            requireView().findViewById<AppCompatImageView>(R.id.imageViewDisconnected).setImageResource(R.drawable.ic_shield_disconnected)
            requireView().findViewById<AppCompatTextView>(R.id.mainVPNState).setText(R.string.bottom_info_not_connected)
        } else if (state == ConnectionState.KS_ACTIVE) {
            requireView().findViewById<AppCompatImageView>(R.id.imageViewDisconnected).setImageResource(R.drawable.ic_kill_switch_active)
            requireView().findViewById<AppCompatTextView>(R.id.mainVPNState).setText(R.string.kill_switch_active)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.imageViewDisconnected).setImageResource(R.drawable.ic_shield_disconnected)
            requireView().findViewById<AppCompatTextView>(R.id.mainVPNState).setText(R.string.disconnected)
        }
    }

    fun updateViewsForState(setConnected: Boolean) {
        // Network is sampled once per call; the button stays enabled while connected even offline,
        // so a connected user can still disconnect.
        val isNetworkConnected = NetworkConnectivity.isNetworkConnected(VpnApplication.getInstance())
        if (setConnected) {
            requireView().findViewById<AppCompatTextView>(R.id.timeConnected).visibility = View.VISIBLE
            requireView().findViewById<OpacityButton>(R.id.mainConnectDisconnectButton).setText(R.string.btn_disconnect_label)
            requireView().findViewById<AppCompatImageView>(R.id.imageViewDisconnected).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.imageViewConnected).visibility = View.VISIBLE
            // The animation is only built while attached to an activity; if create returns null
            // the image gets a null drawable and nothing starts.
            activity?.let { activity ->
                val animation = AnimatedVectorDrawableCompat.create(activity.application, R.drawable.anim_shield_connected)
                animation?.run { registerAnimationCallback(AnimationRestartCallback(this, this@MainFragment)) }
                requireView().findViewById<AppCompatImageView>(R.id.imageViewConnected).setImageDrawable(animation)
                animation?.start()
            }
            requireView().findViewById<AppCompatTextView>(R.id.mainVPNState).setText(R.string.connected)
        } else {
            // While the kill switch is active the connected-time label is hidden; otherwise it
            // stays visible.
            if (viewModel.isKillSwitchActive()) {
                requireView().findViewById<AppCompatTextView>(R.id.timeConnected).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.timeConnected).visibility = View.VISIBLE
            }
            requireView().findViewById<OpacityButton>(R.id.mainConnectDisconnectButton).setText(R.string.btn_connect_label)
            requireView().findViewById<AppCompatImageView>(R.id.imageViewDisconnected).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.imageViewConnected).visibility = View.GONE

            // Uses the last recorded state, else the current LiveData value, which must be
            // non-null here.
            val state = lastState?.connectionState ?: viewModel.globalStateManager.connectionState.value?.connectionState!!
            updateConnectionUi(state)
        }

        requireView().findViewById<OpacityButton>(R.id.mainConnectDisconnectButton).isEnabled = isNetworkConnected || setConnected
        // Without network the selector is dimmed to 0.3 alpha and its click listener removed, so
        // it cannot open the server list.
        requireView().findViewById<LinearLayout>(R.id.mainServerSelectorButton).alpha = if (isNetworkConnected) 1.0f else 0.3f
        if (isNetworkConnected) {
            requireView().findViewById<LinearLayout>(R.id.mainServerSelectorButton).setOnClickListener {
                findNavController().navigate(ActionOnlyNavDirections(R.id.action_mainFragment_to_serverFragment))
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.mainServerSelectorButton).setOnClickListener(null)
        }
    }
}
