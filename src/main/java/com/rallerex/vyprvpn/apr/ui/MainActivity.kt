/*
 * Hosts the app's navigation host and connects the bottom navigation bar, the overflow drawer and
 * the VPN permission flow to shared state. onCreate observes live data from the injected view
 * model and global state manager, covering login, errors, network, connection and troubleshooting.
 * Each observer turns a change into navigation, a progress overlay or a modal. VPN consent is
 * requested through VpnService.prepare, and onActivityResult reports the outcome to the
 * application's state machine as an event. A command carried by the launch intent is acted on in
 * onPostResume and then cleared, and the global isRunning flag is set true in onResume and false
 * in onPause.
 */
package com.rallerex.vyprvpn.apr.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.VpnService
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import shared.util.base.core.ext.isAdjustEnabled
import shared.util.base.core.ext.navigate
import com.adjust.sdk.Adjust
import app.ui.nav.ActionGlobalContactFragment
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.AppConstants
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import app.common.Resource
import com.rallerex.vyprvpn.apr.common.Status
import app.common.dialog.DialogDismisser
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper
import app.common.event.CompoundConnectionState
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import app.common.event.NetworkState
import com.rallerex.vyprvpn.apr.common.util.DevUtils
import app.ui.span.SpanIdHolder
import app.ui.span.UiHelper
import app.ui.span.openUrlInCustomTab
import com.rallerex.vyprvpn.apr.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.apr.troubleshoot.TroubleshootState
import app.connection.ConnectionController
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import app.analytics.MixpanelEvent
import app.analytics.MixpanelProperty
import com.rallerex.vyprvpn.patterns.TitleBar
import app.ui.dialog.AlertDialogBuilder
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.google.android.material.snackbar.Snackbar
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_main.*
import timber.log.Timber

/**
 * Creates and manages the View hierarchy and top-level UI interaction for the app.
 * Hosts the navigation graph reached through the bottom navigation and the overflow drawer.
 */
class MainActivity : FragmentActivity(), HasAndroidInjector {
    /**
     * Lateinit fields assigned by injection; reading any of them before assignment throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var globalStateManager: GlobalStateManager

    @Inject
    lateinit var viewModel: MainActivityViewModel

    /**
     * Kept from onCreate so onPostResume can read its command extra once; cleared after a command
     * is handled.
     */
    private var launchIntent: Intent? = null
    private val devModeUnlockState: SpanIdHolder? = null
    /**
     * Exposed as a plain JVM field for Java callers. It holds the construction time until the
     * first onResume overwrites it.
     */
    @JvmField var resumedAtMillis: Long = SystemClock.elapsedRealtime()
    /**
     * Maps the tapped view to a destination: item1 to customizeFragment, item2 to mainFragment,
     * and item3 or any other view to serverFragment. Tapping the item whose destination is already
     * current does not navigate again.
     */
    private val bottomNavClickListener = View.OnClickListener { v ->
        var dest = R.id.serverFragment
        if (v === bottomNavItem1) {
            dest = R.id.customizeFragment
        } else if (v === bottomNavItem2) {
            dest = R.id.mainFragment
        }
        val cDest = getNavController().currentDestination
        // Before the graph has a destination, cDest is null and the id falls back to 0, which
        // never equals a resource id, so the tap navigates.
        if ((cDest?.id ?: 0) == dest) {
            when {
                dest == R.id.customizeFragment || dest == R.id.mainFragment -> {
                    if (devModeUnlockState != null && ++SpanIdHolder.cachedId >= 3) {
                        Timber.d("Dev mode started")
                        val pairs = arrayOf(
                            "Rate us modal" to DevUtils.showRateUsModal,
                            "Crash it!" to DevUtils.throwTestCrash,
                            "Start Troubleshooting" to DevUtils.showStartTroubleshootModal,
                            "Force Update" to DevUtils.openForceUpdateScreen,
                            "Force Update call" to DevUtils.openForceUpdateCall
                        )
                        val items = pairs.map { it.first }.toTypedArray()
                        val dialog = AlertDialogBuilder(this)
                            .setItems(items, DevUtils.startDevMode(pairs, this))
                            .setTitle(R.string.dev_dialog_title)
                            .create()

                        dialog.show()
                        SpanIdHolder.cachedId = 0
                    }
                }
            }
        } else {
            // unlocking dev mode only works when consecutive taps on the same icon.
            if (devModeUnlockState != null) {
                SpanIdHolder.cachedId = 0
            }
            // Single-top avoids stacking a second copy of the same tab. Popping to mainFragment
            // without removing it keeps mainFragment at the bottom, so main, then customize, then
            // server leaves main and server on the stack, and Back returns to main.
            val animationOptions = NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setPopUpTo(R.id.mainFragment, false)
                .build()
            getNavController().navigate(dest, null, animationOptions, null)
        }
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    /**
     * Looks the host up on every call instead of caching it. This only works after setContentView
     * has added navHostFragment, and the cast throws if that fragment is missing or of another
     * type.
     */
    public fun getNavController(): NavController {
        val host =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.navController
    }

    /**
     * Delegates to the top-level overload with this activity's view model; handleConnectedState
     * calls it when a connection request is still pending.
     */
    fun connectVpnEvenIfConnected() {
        connectVpnEvenIfConnected(viewModel)
    }

    /**
     * With an account, the account entry is enabled at full opacity and the button reads log out.
     * Otherwise the entry is dimmed to 0.3, made non-clickable, and the button reads login. This
     * runs on resume and on every login or connection info change, so the drawer follows both.
     */
    public fun refreshAccountOverflowState() {
        when {
            viewModel.hasAccount() -> {
                with(overflowAccount) {
                    isClickable = true
                    isFocusable = true
                    alpha = 1f
                }
                overflowAccountDivider.alpha = 1f
                overflowLogoutButton.setText(R.string.log_out)
            }
            else -> {
                with(overflowAccount) {
                    isClickable = false
                    isFocusable = false
                    alpha = 0.3f
                }
                overflowAccountDivider.alpha = 0.3f
                overflowLogoutButton.setText(R.string.login)
            }
        }
    }

    /**
     * Fragments pass their title bar so its icon opens the drawer from the start edge; unlocking
     * also lets the drawer be swiped open.
     */
    public fun setupNavigationDrawer(titleBar: TitleBar) {
        titleBar.setIconClickListener(
            View.OnClickListener {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        )
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * VpnService.prepare returns the system consent intent, or null when consent was already
     * given. Starting a null intent raises the NullPointerException caught below, which is only
     * logged. After the consent screen starts, posting false resets toggleEvents, so its observer,
     * which asks for permission on true, does not ask again when the latest value is redelivered.
     */
    public fun requestVpnPermission() {
        try {
            val requestCode = REQUEST_CODE_PERMISSION
            val intent = VpnService.prepare(this@MainActivity)
            startActivityForResult(intent, requestCode)
            viewModel.globalStateManager.toggleEvents.postValue(false)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
            // No activity can handle the consent intent, so the user is told VPN is not supported
            // on this device.
            ModalHelper.showMessageModal(this, null, R.string.vpn_is_not_supported)
        } catch (e: NullPointerException) {
            Timber.e(e)
        }
    }

    /**
     * Only the consent request is handled here. A declined request sends PERMISSION_DENIED with a
     * debug message, an accepted one sends MANUAL_PERMISSION_GRANTED, and other request codes get
     * the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (resultCode != RESULT_OK) {
                VpnApplication.getInstance().businessLogic.stateMachine
                    .sendStateEvent(
                        StateMachine.StateEvent.PERMISSION_DENIED,
                        true,
                        DebugMessage(
                            DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                            "VPN Permission Denied",
                            "BusinessLogicUi",
                            null,
                            null
                        )
                    )
            } else {
                VpnApplication.getInstance().businessLogic.stateMachine
                    .updateStateForEventWithCause(
                        StateMachine.StateEvent.MANUAL_PERMISSION_GRANTED,
                        null
                    )
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back closes an open drawer first and only otherwise leaves the screen.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // portrait_only is a resource, so it can vary by device configuration, and orientation is
        // locked only where it is true.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The layout must be set before the synthetic view properties and getNavController are
        // used below.
        setContentView(R.layout.activity_main)
        launchIntent = intent

        bottomNavItem1.setOnClickListener(bottomNavClickListener)
        bottomNavItem2.setOnClickListener(bottomNavClickListener)
        bottomNavItem3.setOnClickListener(bottomNavClickListener)

        // Every destination change clears all three items and checks the one that matches, so the
        // bar follows navigation from any source, including the drawer and Back. Other
        // destinations leave no item checked.
        getNavController().addOnDestinationChangedListener { _, destination, _ ->
            uncheckBottomNavItems()
            when (destination.id) {
                R.id.customizeFragment -> bottomNavItem1.setChecked(true)
                R.id.mainFragment -> bottomNavItem2.setChecked(true)
                R.id.serverFragment -> bottomNavItem3.setChecked(true)
            }
        }

        // When the untrusted Wi-Fi feature is enabled in preferences, its controller's startOrStop
        // is invoked at activity creation.
        if (ConnectOnUntrustedWifiService.cuwController.isEnabled(application, viewModel.vyprPreferences)) {
            ConnectOnUntrustedWifiService.cuwController.startOrStop(this, false)
        }
        // If either blocking preference is on, blocking is reactivated on every creation,
        // including recreation after a configuration change.
        if (VpnApplication.getInstance().vyprPreferences.isKillSwitchTurnedOn() ||
            VpnApplication.getInstance().vyprPreferences.isBlockMaliciousSitesTurnedOn()
        ) {
            viewModel.businessLogicUi.reactivateBlocking()
        }

        // Each drawer entry gets its own listener keyed by a POS_ constant, and that key selects
        // the action in OverflowMenuClickListener.
        overflowAccount.setOnClickListener(OverflowMenuClickListener(POS_ACCOUNT, this))
        overflowSupport.setOnClickListener(OverflowMenuClickListener(POS_SUPPORT, this))
        overflowBlog.setOnClickListener(OverflowMenuClickListener(POS_BLOG, this))
        overflowAbout.setOnClickListener(OverflowMenuClickListener(POS_ABOUT, this))
        overflowLogoutButton.setOnClickListener(
            OverflowMenuClickListener(
                POS_LOGOUT,
                this
            )
        )

        viewModel.accountManager.loggedIn.observe(
            this,
            Observer {
                refreshAccountOverflowState()
            }
        )

        with(viewModel) {
            // Index 1 passes each emitted Boolean to handleAfterDisconnect, so every emission
            // leads to the login screen, delayed by 500 ms when the value is true.
            loggedOut.observe(this@MainActivity, IndexedChangeObserver(1, this@MainActivity))

            // Troubleshooting progress is handled in handleTroubleshootState; the success and
            // failure results are read again by handleConnectedState.
            globalStateManager.troubleshootState.observe(
                this@MainActivity,
                Observer {
                    handleTroubleshootState(it)
                }
            )

            // The yes action tracks an app rating event and opens the store listing in a custom
            // tab; the no action defers to the view model's remind-me-later handling.
            showRatingPrompt.observe(
                this@MainActivity,
                Observer {
                    ModalHelper.createModal(activity = this@MainActivity,
                        modal = ModalHelper.MODAL.RATE_US,
                        customVyprAction = {
                            viewModel.mixpanelManager.track(MixpanelEvent(MixpanelEvent.Builder("App Rating")
                                .apply { properties.add(MixpanelProperty("App Rating", "yes")) }))
                            openUrlInCustomTab(
                                "https://play.google.com/store/apps/details?id=com.example.vpnapp",
                                this@MainActivity
                            )
                        },
                        customNoAction = viewModel::handleAppRatingModalRemindMeLater)
                }
            )

            // Only three error codes open a modal. Expired credentials offer logout, billing
            // offers a refreshed control panel link, and an unknown error offers the contact
            // screen; null or any other string is only logged.
            errorMessage.observe(
                this@MainActivity,
                Observer<String?> {
                    Timber.d("CRASHINVESTIGATION: Received login error: %s", it)
                    if (it != null) {
                        when (it) {
                            "error_credentials" -> {
                                ModalHelper.createModal(
                                    activity = this@MainActivity,
                                    modal = ModalHelper.MODAL.LOGIN_EXPIRED,
                                    customVyprAction = viewModel::logout
                                )
                            }

                            "error_billing" -> {
                                ModalHelper.createModal(
                                    activity = this@MainActivity,
                                    modal = ModalHelper.MODAL.UPDATE_BILLING,
                                    customVyprAction = viewModel::refreshControlPanelUri
                                )
                            }

                            "error_unknown" -> {
                                ModalHelper.createModal(
                                    activity = this@MainActivity,
                                    modal = ModalHelper.MODAL.USER_ERROR,
                                    customVyprAction = {
                                        this@MainActivity.navigate(ActionGlobalContactFragment(false, null, false))
                                    }
                                )
                            }
                        }
                    }
                }
            )
        }

        // Any status other than LOADING hides the progress overlay first. SUCCESS then opens the
        // link, or an empty string when data is null, and ERROR shows a long snackbar anchored on
        // the About entry.
        viewModel.accountManager.webControlUri.observe(
            this@MainActivity,
            Observer<Resource<String>?> {
                if (it != null) {
                    if (it.status == Status.LOADING) {
                        UiHelper.showProgress(this, R.string.fetching_skus, false)
                    } else {
                        DialogDismisser.dismissProgressOverlay()
                    }
                    when (it.status) {
                        Status.SUCCESS -> openUrlInCustomTab(it.data as String? ?: "", this)
                        Status.ERROR -> {
                            Snackbar.make(
                                overflowAbout,
                                R.string.settings_account_uri_request_error,
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                        else -> {}
                    }
                }
            }
        )

        // Index 0 requests VPN permission on true. The false that requestVpnPermission posts does
        // nothing.
        viewModel.globalStateManager.toggleEvents.observe(
            this@MainActivity,
            IndexedChangeObserver<Boolean>(0, this@MainActivity)
        )
        // Losing the network disables the server tab and removes the stored connected country
        // code. Regaining it re-enables the tab and refreshes connection info.
        viewModel.globalStateManager.events.observe(
            this,
            Observer<NetworkState> { networkState: NetworkState ->
                Timber.d("getNetworkState got new state $networkState")
                bottomNavItem3.setEnabled(networkState.isNetworkAvailable)
                if (networkState.isNetworkAvailable) {
                    VpnApplication.getInstance().businessLogic.updateConnectionInfo(false)
                } else {
                    viewModel.vyprPreferences.remove(
                        VyprPreferences.Key.CONNECTED_SERVER_COUNTRY_CODE.key
                    )
                }
            }
        )

        viewModel.globalStateManager.connectionState.observe(
            this,
            Observer<CompoundConnectionState> { state: CompoundConnectionState ->
                handleConnectionState(state)
            }
        )

        globalStateManager.connectionInfo.observe(this, Observer { refreshAccountOverflowState() })
    }

    /**
     * isRunning is false from here until the next onResume, so it marks whether the activity is in
     * the foreground. The Adjust session is paused only when Adjust is enabled.
     */
    override fun onPause() {
        super.onPause()
        globalStateManager.isRunning = false
        if (isAdjustEnabled()) {
            Adjust.onPause()
        }
    }

    /**
     * Command 1 starts the VPN permission request, command 2 is logged and ignored, and any other
     * value, including the default 0, does nothing. Whenever the command extra is present, the
     * stored intent is cleared, so a later resume does not repeat it. An intent without that extra
     * is kept but never acts.
     */
    override fun onPostResume() {
        super.onPostResume()
        val bundle = launchIntent
        Timber.d(bundle?.extras.toString())
        if (bundle != null) {
            if (bundle.extras != null) {
                if (bundle.hasExtra("command")) {
                    val command = bundle.getIntExtra("command", 0)
                    when (command) {
                        1 -> requestVpnPermission()
                        2 -> Timber.d("Ignoring event COMMAND_SEND_VIRTUAL_INTERFACE_ERROR")
                    }
                    launchIntent = null
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        globalStateManager.isRunning = true
        refreshAccountOverflowState()
        if (isAdjustEnabled()) {
            Adjust.onResume()
        }

        // elapsedRealtime is monotonic and keeps counting through deep sleep, so differences
        // against this value are not affected by wall-clock changes.
        resumedAtMillis = SystemClock.elapsedRealtime()
    }

    /**
     * Navigates to the login screen, waiting 500 ms after a disconnect and otherwise posting with
     * no delay. The post goes through the drawer view's handler, so it runs on the main thread.
     * When the view is not attached, that handler is null and nothing happens.
     */
    private fun handleAfterDisconnect(afterDisconnect: Boolean) {
        val delay = when (afterDisconnect) {
            true -> 500L
            false -> 0L
        }
        drawerLayout?.handler?.postDelayed({
            navigate(ActionOnlyNavDirections(R.id.action_global_loginFragment))
        }, delay)
    }

    /**
     * Ordinal 0 and any ordinal above 6 fall through to the log-only branch.
     */
    private fun handleTroubleshootState(state: TroubleshootState) {
        Timber.d("troubleshootProgressLiveData got event $state")
        // Branches follow the declaration order of TroubleshootState.
        when (state.ordinal) {
            // Accepting the prompt sets START; declining clears the bottom bar's checked item.
            1 -> {
                DialogDismisser.dismissProgressOverlay()
                ModalHelper.createModal(
                    activity = this,
                    modal = ModalHelper.MODAL.TROUBLESHOOT_ASK,
                    customVyprAction = { globalStateManager.setTroubleshootState(TroubleshootState.START) },
                    customNoAction = { uncheckBottomNavItems() }
                )
            }
            2 -> {
                DialogDismisser.dismissProgressOverlay()
                val animDrawableId = R.drawable.anim_snake
                // The overlay receives the animation drawable id under the icon key. Its dismiss
                // callback resets the state to NONE only while troubleshooting is still reported
                // as running.
                val fragment = ProtocolTestOverlay().apply {
                    arguments = bundleOf().apply {
                        putInt("icon", animDrawableId)
                    }
                }
                fragment.showOverlay(supportFragmentManager)
                fragment.onDismiss = {
                    // a result (success, failure) stays for the connected state to show its modal
                    if (globalStateManager.isTroubleshooting()) globalStateManager.setTroubleshootState(TroubleshootState.NONE)
                }
                fragment.startAnimation()
            }
            3 -> {}
            // States 4 and 5 only close the overlay and leave the state for handleConnectedState
            // to read.
            4, 5 -> {
                DialogDismisser.dismissProtocolTestOverlay()
            }
            // State 6 closes the overlay and resets to NONE at once, with no result modal.
            6 -> {
                DialogDismisser.dismissProtocolTestOverlay()
                globalStateManager.setTroubleshootState(TroubleshootState.NONE)
            }
            else -> Timber.d("Unrecognized response of troubleshoot live data")
        }
    }

    /**
     * Also reached from the companion for Java callers and from the troubleshoot prompt's decline
     * action.
     */
    private fun uncheckBottomNavItems() {
        bottomNavItem1.setChecked(false)
        bottomNavItem2.setChecked(false)
        bottomNavItem3.setChecked(false)
    }

    /**
     * Created once per drawer entry with that entry's POS_ key; the activity argument is the same
     * MainActivity that owns this inner class.
     */
    private inner class OverflowMenuClickListener(
        private val index: Int,
        private val activity: MainActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                POS_ACCOUNT -> {
                    activity.navigate(ActionOnlyNavDirections(R.id.action_global_accountFragment))
                    activity.drawerLayout.closeDrawers()
                }
                POS_SUPPORT -> {
                    activity.navigate(ActionOnlyNavDirections(R.id.action_global_supportFragment))
                    activity.drawerLayout.closeDrawers()
                }
                POS_BLOG -> {
                    // The blog opens in a custom tab and, unlike the other entries, leaves the
                    // drawer open.
                    openUrlInCustomTab("https://www.vpnvendor.example/blog", activity)
                }
                POS_ABOUT -> {
                    activity.navigate(ActionOnlyNavDirections(R.id.action_global_aboutFragment))
                    activity.drawerLayout.closeDrawers()
                }
                // With an account, the LOG_OUT confirmation modal appears when the connection
                // logger reports not logged, and logout is immediate otherwise. Without an account
                // the button reads login, so it goes straight to the login screen with no delay.
                POS_LOGOUT -> {
                    if (activity.viewModel.hasAccount()) {
                        val connectionLogger = VpnApplication.getInstance().businessLogic.connectionLogger
                        if (!connectionLogger.isLogged()) {
                            ModalHelper.createModal(
                                activity = activity,
                                modal = ModalHelper.MODAL.LOG_OUT,
                                customVyprAction = activity.viewModel::logout
                            )
                        } else {
                            activity.viewModel.logout()
                        }
                    } else {
                        activity.handleAfterDisconnect(false)
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * The index selects the action: 0 requests VPN permission on true, and 1 hands the value to
     * handleAfterDisconnect. Both cast the value to Boolean, so T must be Boolean in both uses.
     */
    private inner class IndexedChangeObserver<T>(
        val index: Int,
        private val activity: MainActivity
    ) : Observer<T> {
        override fun onChanged(changed: T) {
            when (index) {
                0 -> {
                    if (changed as Boolean) {
                        activity.requestVpnPermission()
                    }
                }
                1 -> {
                    activity.handleAfterDisconnect(changed as Boolean)
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Returns early while finishing, so no overlay or modal is attached to a closing activity.
     * States outside CONNECTION_STATES show a progress overlay unless troubleshooting owns the
     * screen; states inside go to handleConnectedState.
     */
    private fun handleConnectionState(compoundState: CompoundConnectionState) {
        if (isFinishing) {
            return
        }
        Timber.d("Received state in main activity: %s", compoundState)

        if (compoundState.connectionState !in ConnectionController.CONNECTION_STATES) {
            if (viewModel.globalStateManager.isTroubleshooting()) {
                Timber.d("refreshConnectionModal blocked, is troubleshooting, state is $compoundState")
                return
            }
            Timber.d("Showing overlay for %s", compoundState)
            // While disconnecting, the overlay has no cancel button. The disconnecting label
            // appears only when nothing is pending; for example, DISCONNECTING with isPending true
            // takes its label from the step, such as initializing for step ordinal 1, still
            // without cancel.
            val suppressCancellation = compoundState.connectionState == ConnectionState.DISCONNECTING
            val labelId = when {
                suppressCancellation && !viewModel.globalStateManager.isPending -> R.string.btn_disconnecting_label
                else ->
                    // Label per connection step, in the step's declaration order.
                    when (compoundState.connectionStep.ordinal) {
                        // Step ordinals above 3 throw, so any added step needs its own label here.
                        0 -> R.string.btn_connecting_label
                        1 -> R.string.connecting_label_initializing
                        2 -> R.string.connecting_label_authenticating
                        3 -> R.string.connecting_label_configuring
                        else -> throw NoWhenBranchMatchedException()
                    }
            }
            // Cancelling the overlay disconnects, recorded as an in-app UI request.
            UiHelper.showProgress(this, labelId, !suppressCancellation, R.string.btn_cancel, {
                viewModel.businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP)
            }, !suppressCancellation, null)
        } else if (compoundState.connectionState in ConnectionController.CONNECTION_STATES) {
            handleConnectedState(compoundState)
        } else {
            Timber.d("Ignoring connection state")
        }
    }

    /**
     * A pending request is sent again through connectVpnEvenIfConnected even though the state is
     * connected. Otherwise the overlay is dismissed 500 ms later, unless troubleshooting has
     * started by then.
     */
    private fun handleConnectedState(compoundState: CompoundConnectionState) {
        if (viewModel.globalStateManager.isPending) {
            connectVpnEvenIfConnected()
        } else {
            // troubleshooting's own overlay stays while it runs
            drawerLayout?.handler?.postDelayed({ if (!viewModel.globalStateManager.isTroubleshooting()) DialogDismisser.dismissProgressOverlay() }, 500L)
        }
        // Each result modal is shown once, because the state is reset to NONE right after the
        // modal is created, so later connected states find no result. The block locks on the
        // activity.
        synchronized(this) {
            when (viewModel.globalStateManager.troubleshootState.value) {
                TroubleshootState.FAILURE -> {
                    ModalHelper.createModal(
                        activity = this,
                        modal = ModalHelper.MODAL.TROUBLESHOOT_FAILED,
                        customVyprAction = { navigate(ActionGlobalContactFragment(false, null, true)) }
                    )
                    globalStateManager.setTroubleshootState(TroubleshootState.NONE)
                }
                TroubleshootState.SUCCESS -> {
                    ModalHelper.createModal(
                        activity = this,
                        modal = ModalHelper.MODAL.TROUBLESHOOT_SUCCESS
                    )
                    globalStateManager.setTroubleshootState(TroubleshootState.NONE)
                }
                else -> {}
            }
        }
        // CONNECTED and TRIGGER_CONNECTED get the connection icons, and any other state in
        // CONNECTION_STATES gets the disconnected ones. Both the normal and the selected icon are
        // replaced, so the item matches whether or not it is checked.
        val highlight = with(compoundState.connectionState) {
            this == ConnectionState.CONNECTED || this == ConnectionState.TRIGGER_CONNECTED
        }
        if (highlight) {
            bottomNavItem2.setIcon(VectorDrawableCompat.create(resources,
                R.drawable.ic_bottom_nav_connection_unselected, null))
            bottomNavItem2.setIconSelected(
                VectorDrawableCompat.create(resources, R.drawable.ic_bottom_nav_connection_selected, null))
        } else {
            bottomNavItem2.setIcon(VectorDrawableCompat.create(resources,
                R.drawable.ic_bottom_nav_connection_disconnected_unselected, null))
            bottomNavItem2.setIconSelected(
                VectorDrawableCompat.create(resources, R.drawable.ic_bottom_nav_connection_disconnected_selected, null))
        }
    }

    /** The view with this id in the activity's layout, for the activity's Java listeners. */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    companion object {
        // Static so Java code can clear the bottom bar of a given activity.
        @JvmStatic
        fun uncheckBottomNavItems(activity: MainActivity) = activity.uncheckBottomNavItems()

        // Links requestVpnPermission to onActivityResult; results carrying any other code go to
        // the superclass.
        private const val REQUEST_CODE_PERMISSION = 11

        // Keys that OverflowMenuClickListener switches on to choose the drawer entry's action.
        private const val POS_ACCOUNT = 0
        private const val POS_SUPPORT = 1
        private const val POS_BLOG = 2
        private const val POS_ABOUT = 3
        private const val POS_LOGOUT = 4
    }
}
