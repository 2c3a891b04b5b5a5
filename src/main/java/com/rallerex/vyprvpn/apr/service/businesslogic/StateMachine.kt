/*
 * Routes every connection event through processEvent, which drops most events while logged out and
 * blocks connect-type events when the stored settings carry a customer action. For the remaining
 * events it reads the current ConnectionState from globalStateManager to pick a transition: set a
 * new state, ask for VPN permission, start a connection coroutine, or start or stop kill switch or
 * content blocking. Many handlers call processEvent again with a follow-up event, so one call can
 * walk several steps, such as TRIGGER_EVENT to PERMISSION_PENDING to TRIGGER_PERMISSION_GRANTED to
 * TRIGGER_CONNECTING. Failures go to handleConnectionLost, which may retry on a random port, move
 * a troubleshooting sequence to its next task, or set an alarm whose delay doubles using counters
 * in the companion object. After a disconnect, kill switch or content blocking is turned back on
 * when enabled in preferences.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import app.connection.TrafficMonitor
import app.common.Resource
import app.common.extensions.sleep
import app.vpn.client.common.model.message.ConnectionBlockedMessage
import app.vpn.client.common.model.network.NetworkIds
import app.vpn.client.data.log.ConnectionLogEntry
import app.database.dao.WifiNetworkDao
import app.vpn.control.VpnNotificationData
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.AppConstants.AutoconnectEvent
import com.rallerex.vyprvpn.apr.common.ConnectionCause
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import com.rallerex.vyprvpn.apr.common.NetworkTestService
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.common.states.ConnectionProcessStep
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.apr.service.NotificationActionService
import com.rallerex.vyprvpn.apr.troubleshoot.TroubleshootState
import com.rallerex.vyprvpn.apr.ui.MainActivity
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * State Machine for observing all connection state changes.
 *
 * All user events and system observations go through [processEvent], which decides the next connection state.
 */
class StateMachine(
        val globalStateManager: GlobalStateManager,
        val vyprPreferences: VyprPreferences,
        private val accountManager: AccountManager,
        private val serversRepository: ServersRepository,
        private val trustedNetworkChecker: WifiNetworkDao,
        private val exceptionHandler: CoroutineExceptionHandler
) {

    /**
     * Set by activateKillSwitch and activateContentBlocking. updateStateForBlockingEvent reads it
     * as reconnect = !flag and then clears it. A value set during that nested activation is
     * therefore gone on return. A value set by a direct activation stays until the next blocking
     * event, which then goes out with reconnect false.
     */
    private var userInitiatedFlag: Boolean = false
    /**
     * Only replaced when a non-null cause arrives, so it outlives many events.
     * handleDisconnectButtonHit uses it as the fallback disconnect reason and passes it to
     * logDisconnect, and the troubleshooting path prints it.
     */
    private var lastConnectionCause: ConnectionCause? = null
    /**
     * Shared singleton. CONNECTION_SUCCESSFUL stamps baseTrafficUp with elapsedRealtime, and both
     * disconnect paths subtract that stamp to get the session length.
     */
    private val connectionTimer: TrafficMonitor = TrafficMonitor.INSTANCE

    /**
     * Backoff state lives in the companion object, so every StateMachine instance shares the same
     * delay, attempt count and scheduled flag.
     */
    companion object {
        /**
         * Doubled before each use in scheduleAutoconnectBackoff, so the first alarm fires 2000 ms
         * out, not 1000 ms.
         */
        var backoffDelayMs: Long = 1000L // Initial interval: 1 sec
        /**
         * Counts alarms set since the last resetBackoff. Scheduling stops once it reaches 5.
         */
        var backoffAttempts = 0
        /**
         * True from the moment an alarm is set until resetBackoff. While it is true, TRIGGER_EVENT
         * is handled as a RECONNECT_EVENT.
         */
        val autoconnectScheduled = AtomicBoolean()
    }

    /**
     * Events that trigger state machine transitions.
     *
     * These are broken down into 3 different sub categories:
     *
     * - Manual Control: Affects the user's direct actions
     * - Item Based: Affects decisions made within the business logic itself.
     * - Meta State: Affects variables outside of the state machine's control.
     */
    enum class StateEvent {
        /**
         * Item Based Control
         */
        TRIGGER_EVENT,
        /**
         * Also reached indirectly: TRIGGER_EVENT reissues itself as RECONNECT_EVENT while an
         * autoconnect alarm is pending.
         */
        RECONNECT_EVENT,

        /**
         * Manual Control
         */
        USER_CONNECT_BUTTON_HIT, PERMISSION_DENIED, MANUAL_PERMISSION_GRANTED, RECONNECT_PERMISSION_GRANTED,
        TRIGGER_PERMISSION_GRANTED, CONNECTION_LOST, DISCONNECT_BUTTON_HIT, CONNECTION_SUCCESSFUL, CONNECTION_FAILED_AUTH,
        FINISHED_DISCONNECTING, KILL_SWITCH_ACTIVATE, KILL_SWITCH_ACTIVATE_FROM_WIZARD, KILL_SWITCH_DEACTIVATE, CB_ACTIVATE,
        CB_ACTIVATE_FROM_WIZARD, CB_DEACTIVATE,

        /**
         * Meta States
         */
        LOCALVPN_RECONNECT, MTU_TEST_ENDED, NETWORK_CONNECTION_LOST, VPN_PERMISSION_LOST
    }

    /**
     * When this is false, the connect events do nothing. USER_CONNECT_BUTTON_HIT is the exception:
     * it also goes ahead while the state is PERMISSION_PENDING.
     */
    fun isStateManagerReady(): Boolean = globalStateManager.isStateManagerReady()

    /**
     * Update the state machine and remember the cause of the connection
     */
    fun updateStateForEventWithCause(event: StateEvent, cause: ConnectionCause?, error: DebugMessage? = null) =
            processEvent(event, cause, null, true, error)

    /**
     * Used for kill-switch and content-blocking activations. The reconnect argument is the inverse
     * of userInitiatedFlag, and the flag is cleared after the nested processEvent returns.
     */
    fun updateStateForBlockingEvent(event: StateEvent, error: DebugMessage? = null) {
        updateStateForEvent(event, !userInitiatedFlag, null)
        userInitiatedFlag = false
    }

    /**
     * Passes no cause and no bundle, so lastConnectionCause keeps its earlier value.
     */
    fun updateStateForEvent(e: StateEvent, reconnect: Boolean, error: DebugMessage? = null) {
        processEvent(e, null, null, reconnect, error)
    }

    /**
     * The single dispatcher for all events. It runs synchronously on the caller's thread, and
     * handlers re-enter it for follow-up events, so the state seen by a nested call is whatever
     * the outer handler just set.
     */
    fun processEvent(
            event: StateEvent,
            cause: ConnectionCause?,
            bundle: Bundle?,
            reconnect: Boolean,
            error: DebugMessage?
    ) {
        // The cause is stored before the login check, so it is kept even when the event itself is
        // then dropped.
        if (cause != null) {
            lastConnectionCause = cause
        }
        // While logged out, only the two deactivation events get through, so blocking can still be
        // turned off. Every other event returns here with no state change.
        if (!accountManager.isLoggedIn() && event != StateEvent.CB_DEACTIVATE && event != StateEvent.KILL_SWITCH_DEACTIVATE) {
            return
        }
        Timber.d("Received state: %s", event.toString())

        var troubleshootingAlreadyHandled = false
        // Any of the three connect events is stopped when the settings report a customer action. A
        // ConnectionBlockedMessage stamped with the current elapsedRealtime is posted instead.
        // Settings that are null count as no customer action.
        val troubleShootingEvents: Boolean = event == StateEvent.TRIGGER_EVENT || event == StateEvent.RECONNECT_EVENT ||
                event == StateEvent.USER_CONNECT_BUTTON_HIT
        if (troubleShootingEvents && vyprPreferences.getSettings()?.hasCustomerAction == true) {
            troubleshootingAlreadyHandled = true
            globalStateManager.messages.postValue(ConnectionBlockedMessage(true, SystemClock.elapsedRealtime()))
        }
        if (troubleshootingAlreadyHandled) {
            return
        }
        when (event) {
            // PERMISSION_PENDING is set first because TRIGGER_PERMISSION_GRANTED only acts from
            // that state. With an alarm pending, the event becomes a RECONNECT_EVENT.
            StateEvent.TRIGGER_EVENT -> {
                if (isStateManagerReady()) {
                    globalStateManager.updateConnectionState(ConnectionState.PERMISSION_PENDING, true)
                    if (autoconnectScheduled.get()) {
                        updateStateForEvent(StateEvent.RECONNECT_EVENT, true, null)
                    } else {
                        // Without VPN permission a request is raised. The state stays
                        // PERMISSION_PENDING until a later event continues the flow.
                        if (VpnApplication.getInstance().businessLogic.businessLogicVpn.hasVpnPermission()) {
                            updateStateForEvent(StateEvent.TRIGGER_PERMISSION_GRANTED, true, null)
                        } else {
                            VpnApplication.getInstance().businessLogic.analytics.requestVpnPermission(false)
                        }
                    }
                }
            }
            // With no network, no attempt is made. Auto-reconnect is marked paused, the backoff is
            // cleared and only the reconnect-time flag of the process state is updated.
            StateEvent.RECONNECT_EVENT -> {
                if (isStateManagerReady() && !NetworkConnectivity.isNetworkConnected(
                                VpnApplication.getInstance().businessLogic.context
                        )
                ) {
                    vyprPreferences.putBoolean(VyprPreferences.Key.AUTO_RECONNECT_PAUSED.keyName, true)
                    resetBackoff()
                    globalStateManager.updateProcessState(isReconnectTimeChanged = true)
                } else if (isStateManagerReady()) {
                    // With network, both pause flags are cleared. The state moves to
                    // PERMISSION_PENDING so that RECONNECT_PERMISSION_GRANTED passes its state
                    // check, and the incoming error is passed along.
                    vyprPreferences.putBoolean(VyprPreferences.Key.AUTO_RECONNECT_PAUSED.keyName, false)
                    vyprPreferences.putBoolean(VyprPreferences.Key.AUTO_CONNECT_PAUSED.keyName, false)
                    globalStateManager.updateConnectionState(ConnectionState.PERMISSION_PENDING, true)
                    if (VpnApplication.getInstance().businessLogic.businessLogicVpn.hasVpnPermission()) {
                        updateStateForEvent(StateEvent.RECONNECT_PERMISSION_GRANTED, true, error)
                    } else {
                        VpnApplication.getInstance().businessLogic.analytics.requestVpnPermission(false)
                    }
                }
            }
            // Offline, a user connect only pauses autoconnect and clears the backoff. If
            // troubleshooting is running, the sequence is aborted and handed to the background
            // troubleshoot handler with a "no internet" debug message.
            StateEvent.USER_CONNECT_BUTTON_HIT -> {
                if (isStateManagerReady() && !NetworkConnectivity.isNetworkConnected(
                                VpnApplication.getInstance().businessLogic.context
                        )
                ) {
                    vyprPreferences.putBoolean(VyprPreferences.Key.AUTO_CONNECT_PAUSED.keyName, true)
                    resetBackoff()
                    if (globalStateManager.isTroubleshooting()) {
                        VpnApplication.getInstance().businessLogic.analytics.troubleshootSequence?.abort()
                        // handleTroubleshootConnectionLost then either moves to the next pending
                        // task or, with none left, reports failure and sets DISCONNECTED.
                        manualTroubleshootStartAsync(
                                DebugMessage(
                                        DebugMessage.Message.INCORRECT_CONNECTION_START_STATE, "no internet " +
                                        "for troubleshooting", null, null, null
                                ), lastConnectionCause.toString(), null
                        )
                    }
                } else if (isStateManagerReady() || globalStateManager.connectionState.value.state == ConnectionState.PERMISSION_PENDING) {
                    // This branch also runs when the manager is not ready but the state is already
                    // PERMISSION_PENDING, so a repeated tap while waiting for consent still goes
                    // ahead. A user connect always starts with a fresh backoff.
                    vyprPreferences.putBoolean(VyprPreferences.Key.AUTO_RECONNECT_PAUSED.keyName, false)
                    vyprPreferences.putBoolean(VyprPreferences.Key.AUTO_CONNECT_PAUSED.keyName, false)
                    globalStateManager.updateConnectionState(ConnectionState.PERMISSION_PENDING, true)
                    resetBackoff()
                    if (VpnApplication.getInstance().businessLogic.businessLogicVpn.hasVpnPermission()) {
                        Timber.d("CONSTATE: permission granted")
                        updateStateForEvent(StateEvent.MANUAL_PERMISSION_GRANTED, true, null)
                    } else {
                        Timber.d("CONSTATE: requesting permission")
                        VpnApplication.getInstance().businessLogic.analytics.requestVpnPermission(false)
                    }
                }
            }
            // Whichever branch runs, the state ends as DISCONNECTED.
            StateEvent.PERMISSION_DENIED -> {
                // Permission was refused while kill switch or content blocking waited for it, so turn them off
                if (globalStateManager.connectionState.value.state == ConnectionState.PERMISSION_PENDING_KS ||
                        globalStateManager.connectionState.value.state == ConnectionState.PERMISSION_PENDING_CB) {
                    VpnApplication.getInstance().vyprPreferences.setKillSwitchTurnedOn(false)
                    VpnApplication.getInstance().vyprPreferences.setBlockMaliciousSitesTurnedOn(false)
                }

                globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, true)
            }
            // The current state picks the outcome. PERMISSION_PENDING, DISCONNECTED or KS_ACTIVE
            // starts a manual connection. PERMISSION_PENDING_KS starts the kill switch, and
            // PERMISSION_PENDING_CB starts content blocking. Any other state, such as a connection
            // already in progress, ignores the grant.
            StateEvent.MANUAL_PERMISSION_GRANTED -> {
                val currentState = globalStateManager.connectionState.value.state
                Timber.d("CONSTATE: Handling permission granted, connectionState is $currentState")
                if (currentState == ConnectionState.PERMISSION_PENDING ||
                        currentState == ConnectionState.DISCONNECTED || currentState == ConnectionState.KS_ACTIVE) {
                    Timber.d("CONSTATE: switching to MANUAL_CONNECTING")
                    globalStateManager.updateConnectionState(ConnectionState.MANUAL_CONNECTING, reconnect)
                    // Traffic monitoring is switched off before the new session.
                    // CONNECTION_SUCCESSFUL sets a new baseTrafficUp later.
                    if (connectionTimer.monitoring) connectionTimer.monitoring = false
                    startConnecting()
                } else if (currentState == ConnectionState.PERMISSION_PENDING_KS) {
                    startKillSwitchBlocking()
                } else if (currentState == ConnectionState.PERMISSION_PENDING_CB) {
                    startContentBlocking(globalStateManager, VpnApplication.getInstance().businessLogic)
                }
            }
            // Only acts from PERMISSION_PENDING or DISCONNECTED. A duplicate grant during an
            // attempt does nothing.
            StateEvent.RECONNECT_PERMISSION_GRANTED -> {
                val state = globalStateManager.connectionState.value.state
                if (state == ConnectionState.PERMISSION_PENDING || state == ConnectionState.DISCONNECTED) {
                    globalStateManager.updateConnectionState(ConnectionState.RECONNECT_CONNECTING, true)
                    startConnecting()
                }
            }
            // Only acts from PERMISSION_PENDING, the state TRIGGER_EVENT set just before.
            StateEvent.TRIGGER_PERMISSION_GRANTED -> {
                if (globalStateManager.connectionState.value.state == ConnectionState.PERMISSION_PENDING) {
                    globalStateManager.updateConnectionState(ConnectionState.TRIGGER_CONNECTING, true)
                    startConnecting()
                }
            }
            StateEvent.CONNECTION_LOST -> {
                handleConnectionLost(bundle, error)
            }
            StateEvent.DISCONNECT_BUTTON_HIT -> {
                handleDisconnectButtonHit(false, bundle)
            }
            // This handler does not set CONNECTED itself. It marks the process step CONFIGURING,
            // which also makes reconnectWithRandomPort return false from then on.
            StateEvent.CONNECTION_SUCCESSFUL -> {
                if (globalStateManager.isTroubleshooting()) {
                    val sequence = VpnApplication.getInstance().businessLogic.analytics.troubleshootSequence
                    if (sequence != null) {
                        // The lock is the same one handleTroubleshootConnectionLost takes when it
                        // swaps currentTask on a background coroutine. So the task read here is
                        // the one that was actually being tried.
                        synchronized(sequence) {
                            //here we check test successfully ended
                            sequence.currentTask?.let {
                                // The successful task value is treated as a protocol number. It is
                                // stored both as the last protocol tried and as the active
                                // protocol, so later connections use it.
                                val protocol = it.toInt()
                                VpnApplication.getInstance().vyprPreferences.putInt(VyprPreferences.Key.TROUBLESHOOT_LAST_PROTOCOL_TRIED.keyName, protocol)
                                VpnApplication.getInstance().vyprPreferences.setProtocol(protocol)
                            }
                            sequence.stop()
                            Timber.tag("Troubleshooting -- ").d("${sequence.currentTask} taskSuccess")
                            VpnApplication.getInstance().globalStateManager.setTroubleshootState(TroubleshootState.SUCCESS)
                        }
                    }
                    sendTroubleshootingResult(true)
                }
                globalStateManager.updateProcessState(null, ConnectionProcessStep.CONFIGURING, null, true)
                // Cleared so that, after this session, FINISHED_DISCONNECTING may turn kill switch
                // or content blocking back on.
                globalStateManager.blockingSuppressed = false
                // Session start in elapsedRealtime milliseconds. For example, a stamp of 10000 and
                // a disconnect at 130000 gives a connection time of 120 seconds.
                connectionTimer.baseTrafficUp = SystemClock.elapsedRealtime()
                VpnApplication.getInstance().businessLogic.asyncLogConnected(true)
                val currentConnectedNetworkId: String =
                        NetworkIds.currentNetworkId(VpnApplication.getInstance().businessLogic.context)
                // An empty network id is stored as the text "null". handleConnectionLost maps the
                // current id the same way before comparing, so two empty ids still compare as the
                // same network.
                vyprPreferences.putString(
                        VyprPreferences.Key.CURRENT_NETWORK_CONNECTED.keyName,
                        if (currentConnectedNetworkId.isEmpty()) "null" else currentConnectedNetworkId
                )
            }
            // While troubleshooting, an auth failure is handled like a lost connection so that the
            // sequence moves to its next task. Otherwise the tunnel is torn down before the auth
            // handling runs.
            StateEvent.CONNECTION_FAILED_AUTH -> {
                if (globalStateManager.isTroubleshooting()) {
                    handleConnectionLost(bundle, error)
                } else {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                    handleConnectionFailedAuth(accountManager, vyprPreferences, globalStateManager, this@StateMachine)
                }
            }
            // Completes a disconnect only when the state is DISCONNECTING. In any other state,
            // only the process step is cleared.
            StateEvent.FINISHED_DISCONNECTING -> {
                if (globalStateManager.connectionState.value.state == ConnectionState.DISCONNECTING) {
                    Timber.d("NullSiteInvestigation: calling connection info call from handleFinishDisconnecting")
                    VpnApplication.getInstance().businessLogic.refreshConnectionInfo(false)
                    globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, true)
                    resetMtuTest()
                    vyprPreferences.remove(VyprPreferences.Key.CONNECTED_SERVER_COUNTRY_CODE.keyName)
                    if (vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON.keyName, false)) {
                        VpnApplication.getInstance().businessLogic.analytics.updatePerAppConnection(true)
                    }
                    // A finished disconnect ends any backoff run, so the next failure starts again
                    // at 2000 ms.
                    resetBackoff()
                    //Determine which state to put here based on killswitch and content blocking being enabled
                    if (!globalStateManager.blockingSuppressed && vyprPreferences.isKillSwitchEnabled()) {
                        // Kill switch takes precedence, and at most one of the two is started.
                        // While blockingSuppressed is set, neither runs.
                        updateStateForBlockingEvent(StateEvent.KILL_SWITCH_ACTIVATE, null)
                    } else if (!globalStateManager.blockingSuppressed && vyprPreferences.isContentBlockingEnabled()) {
                        updateStateForBlockingEvent(StateEvent.CB_ACTIVATE, null)
                    }
                    // The sequence is told only after the state is DISCONNECTED, so it can start
                    // its next step from a settled state.
                    if (globalStateManager.isTroubleshooting()) {
                        VpnApplication.getInstance().businessLogic.analytics.troubleshootSequence?.onDisconnected()
                    }
                } else {
                    globalStateManager.updateProcessState(processStep = ConnectionProcessStep.NONE)
                }
            }
            StateEvent.KILL_SWITCH_ACTIVATE -> {
                activateKillSwitch(false)
            }
            StateEvent.KILL_SWITCH_ACTIVATE_FROM_WIZARD -> {
                activateKillSwitch(true)
            }
            // Only acts while kill switch is active or waiting for permission. The local VPN is
            // stopped and the state set to DISCONNECTED, with false as the second argument.
            StateEvent.KILL_SWITCH_DEACTIVATE -> {
                if (globalStateManager.connectionState.value.state == ConnectionState.KS_ACTIVE ||
                        globalStateManager.connectionState.value.state == ConnectionState.PERMISSION_PENDING_KS) {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.stopLocalVpn(true)
                    globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, false)
                }
            }
            StateEvent.CB_ACTIVATE -> {
                activateContentBlocking(false)
            }
            StateEvent.CB_ACTIVATE_FROM_WIZARD -> {
                activateContentBlocking(true)
            }
            // Same shape as the kill-switch case, for content-blocking states. This event and
            // KILL_SWITCH_DEACTIVATE are the only ones that pass the login check while logged out.
            StateEvent.CB_DEACTIVATE -> {
                if (globalStateManager.connectionState.value.state == ConnectionState.CB_ACTIVE ||
                        globalStateManager.connectionState.value.state == ConnectionState.PERMISSION_PENDING_CB) {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.stopLocalVpn(true)
                    globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, false)
                }
            }
            // Restarts the blocking local VPN by stopping it, setting DISCONNECTED and activating
            // again from preferences. Unlike FINISHED_DISCONNECTING, this path ignores
            // blockingSuppressed. The DISCONNECTED step has to come first because both activate
            // methods accept DISCONNECTED.
            StateEvent.LOCALVPN_RECONNECT -> {
                if (globalStateManager.connectionState.value.state == ConnectionState.CB_ACTIVE ||
                        globalStateManager.connectionState.value.state == ConnectionState.KS_ACTIVE) {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.stopLocalVpn(false)
                    globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, false)
                    if (vyprPreferences.isKillSwitchEnabled()) {
                        updateStateForBlockingEvent(StateEvent.KILL_SWITCH_ACTIVATE, null)
                    } else if (vyprPreferences.isContentBlockingEnabled()) {
                        updateStateForBlockingEvent(StateEvent.CB_ACTIVATE, null)
                    }
                }
            }
            // Runs the normal disconnect with mtuTest set, so the disconnect event carries the MTU
            // reason instead of "User Terminated".
            StateEvent.MTU_TEST_ENDED -> {
                handleDisconnectButtonHit(true, null)
            }
            // Ignored while the OpenVPN manager reports itself running.
            StateEvent.NETWORK_CONNECTION_LOST -> {
                if (!VpnApplication.getInstance().businessLogic.businessLogicVpn.openVpnManager.isRunning()) {
                    handleConnectionLost(bundle, error)
                }
            }
            // Only matters during a manual or reconnect attempt. A failure is reported using the
            // reason and daemon message from the bundle, the tunnel is torn down, and the state
            // goes back to PERMISSION_PENDING before permission is asked again.
            StateEvent.VPN_PERMISSION_LOST -> {
                if (globalStateManager.connectionState.value.state == ConnectionState.MANUAL_CONNECTING ||
                        globalStateManager.connectionState.value.state == ConnectionState.RECONNECT_CONNECTING) {
                    var disconnectReason: String? = "Unknown reason"
                    var daemonMessage: String? = null
                    if (bundle != null && !bundle.isEmpty) {
                        // With a non-empty bundle, the "Unknown reason" default is replaced even
                        // when the key is absent. A missing key shows up as null in the message
                        // text.
                        disconnectReason = bundle.getString("VpnDisconnectReason")
                        daemonMessage = bundle.getString("VpnDaemonMessage")
                    }
                    sendConnectionResult(
                            MixpanelHelper.ConnectionResult.FAILED, DebugMessage(
                                    DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                                    "Permission Lost [reason: $disconnectReason, message: $daemonMessage]", "StateMachine",
                                    "", ""
                            )
                    )
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                    globalStateManager.updateConnectionState(ConnectionState.PERMISSION_PENDING, true)
                    VpnApplication.getInstance().businessLogic.connectionLogger.addEntry(
                            ConnectionLogEntry(
                                    timestamp = System.currentTimeMillis(),
                                    event = "Connect failure",
                                    reason = "Connection lost",
                                    details = "application doesnt have VPN permission"
                            )
                    )
                    VpnApplication.getInstance().businessLogic.analytics.requestVpnPermission(false)
                }
            }
        }
    }

    /**
     * Only starts from CB_ACTIVE, DISCONNECTED or PERMISSION_PENDING_KS. Other states, including
     * active connections and KS_ACTIVE, are ignored. The flag is set before handing over to the
     * VPN manager.
     */
    fun activateKillSwitch(fromWizard: Boolean) {
        val currentState = globalStateManager.connectionState.value.state
        if (currentState == ConnectionState.CB_ACTIVE || currentState == ConnectionState.DISCONNECTED ||
                currentState == ConnectionState.PERMISSION_PENDING_KS) {
            userInitiatedFlag = true
            val vpnManager = VpnApplication.getInstance().businessLogic.businessLogicVpn
            vpnManager.handleKillSwitchActivated(globalStateManager, this, fromWizard)
        }
    }

    /**
     * Reconnects on a new random port when the current port was selected less than a minute ago.
     */
    fun reconnectWithRandomPort(): Boolean {
        // Never used while troubleshooting or when the connectivity flag says there is no network.
        // Those cases fall through to false.
        if (!globalStateManager.isTroubleshooting() && NetworkConnectivity.networkConnected) {
            // Once a connection has reached CONFIGURING, a loss is not retried on a new port.
            if (globalStateManager.connectionState.value.processStep ==
                    ConnectionProcessStep.CONFIGURING) return false
            val savedProtocol = vyprPreferences.getProtocolType()
            // When the saved protocol is 5 or its port is set manually, the random-port retry does
            // not apply.
            val isBackoffFeatureAllowed = savedProtocol == 5 || vyprPreferences.isProtocolPortManual(savedProtocol)
            // Only when the current port was selected at most 60000 ms ago. For example, a port
            // chosen 45 s ago gets a retry, while one chosen 61 s ago returns false.
            if (!isBackoffFeatureAllowed &&
                    (Date().time - VpnApplication.getInstance().businessLogic.businessLogicVpn.portSelectedAt) <= 60000
            ) {
                Timber.d("PortRundomizer is working from StateMachine")
                val vpnManager = VpnApplication.getInstance().businessLogic.businessLogicVpn
                // The reconnect target is cleared and the running tunnel stopped before
                // isConnecting is reset, so the new start is not taken for the old attempt.
                vpnManager.reconnectServer = null
                vpnManager.disconnect()
                vpnManager.isConnecting = false
                val preferences = vpnManager.vyprPreferences
                // The protocol preference defaults to 2. Its lower and upper port bounds are
                // handed to randomPort, which picks the new port.
                val minPort = preferences.getPortRangeBound(preferences.getIntValue(VyprPreferences.Key.PROTOCOL, 2), true)
                val port = vpnManager.randomPort(
                        minPort,
                        preferences.getPortRangeBound(preferences.getIntValue(VyprPreferences.Key.PROTOCOL, 2), false)
                )
                Timber.d("Reconnect to Random VPN, new port is %s", port)
                val server = vpnManager.server
                if (server != null) {
                    val hostName = server.getVyprHostname()
                    if (hostName.isNotEmpty()) {
                        val context = vpnManager.context
                        // Builds the start request for openVpnManager from the current server, the
                        // random port and stored preferences, using the field names as they stand.
                        val notificationData = VpnNotificationData().apply {
                            host = server.hostname
                            this.port = port
                            username = hostName
                            title = preferences.getString(VyprPreferences.Key.EMAIL.keyName, "")
                            channelId = preferences.readDecryptedPassword(false)
                            contentIntent = PendingIntent.getActivity(
                                    context, 0,
                                    Intent(context, MainActivity::class.java), 0
                            )
                            enabled = VpnApplication.getInstance().vyprPreferences.isContentBlockingEnabled()
                            mtu = preferences.getIntValue(VyprPreferences.Key.PROTOCOL, 2)
                            flags = server.chameleonVersion
                        }
                        // Television: TV ui mode, or landscape without a touchscreen
                        val isTelevision = if ((context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION) {
                            context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                                    context.resources.configuration.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH
                        } else true
                        notificationData.message = if (isTelevision) "aaf" else "aae"
                        val mtuRunning = preferences.getBoolean(VyprPreferences.Key.MTU_RUNNING.keyName, false)
                        val tags = preferences.getString(VyprPreferences.Key.MTU.keyName, "")
                        // A running MTU test marks the request silent. Otherwise a non-empty
                        // stored MTU string is passed as ticker.
                        if (mtuRunning) {
                            notificationData.silent = true
                        } else if (!TextUtils.isEmpty(tags)) {
                            notificationData.ticker = tags
                        }
                        // The new port is saved under the Chameleon auto-port key when the
                        // protocol value is 1, and under the OpenVPN auto-port key for any other
                        // value.
                        if (preferences.getIntValue(VyprPreferences.Key.PROTOCOL, 2) != 1) {
                            preferences.putInt(VyprPreferences.Key.PROTOCOL_OPENVPN_256_AUTO_PORT.keyName, port)
                        } else {
                            preferences.putInt(VyprPreferences.Key.PROTOCOL_CHAMELEON_AUTO_PORT.keyName, port)
                        }
                        val openVpnManager = vpnManager.openVpnManager
                        // Must run after title was set in the apply block. The result has the form
                        // title + "|" + the earlier message.
                        notificationData.message = notificationData.title + "|" + notificationData.message
                        openVpnManager.startOpenVpn(notificationData)
                    } else {
                        Timber.d("target server hostname was empty when reconnecting VPN")
                    }
                } else {
                    Timber.d("target server was null when reconnecting VPN")
                }
                // Returns true once this branch is entered, even when the server or hostname was
                // missing. The caller then stops its own failure handling.
                return true
            }
        }
        return false
    }

    /**
     * Does nothing unless the running flag is set. Otherwise it clears the flag and stored results
     * and posts an ERROR Resource, so anything watching the MTU result stops waiting.
     */
    fun resetMtuTest() {
        //Reset the MTU test state
        if (vyprPreferences.getBoolean(VyprPreferences.Key.MTU_RUNNING.keyName, false)) {
            vyprPreferences.putBoolean(VyprPreferences.Key.MTU_RUNNING.keyName, false)
            vyprPreferences.putString(VyprPreferences.Key.MTU_RESULTS.keyName, "")
            globalStateManager.postMtuResult(Resource(Status.ERROR, null, "", null))
        }
    }

    /**
     * Used for user disconnects, the end of an MTU test and lost connections. connectionLost only
     * changes the stored end reason and suppresses the disconnect event.
     */
    fun handleDisconnectButtonHit(mtuTest: Boolean, bundle: Bundle?, connectionLost: Boolean = false) {
        vyprPreferences.setStringValue(
                VyprPreferences.Key.LAST_CONNECTION_END_REASON,
                if (!connectionLost) "MANUAL_DISCONNECT_IN_APP" else "CONNECTION_LOST"
        )
        // The reason comes from the bundle when one is given. Otherwise it falls back to the last
        // cause, and then to "Unknown reason".
        val reason: String? = if (bundle != null && !bundle.isEmpty) {
            bundle.getString("VpnDisconnectReason")
        } else {
            lastConnectionCause?.toString() ?: "Unknown reason"
        }
        var connectionTime: Long = 0
        val currentState = globalStateManager.connectionState.value.state
        Timber.d("handleDisconnectButtonHit -> connectionState is %s", currentState)
        // Duration is counted only from a connected state. Any connecting state leaves it at 0.
        if (currentState == ConnectionState.CONNECTED || currentState == ConnectionState.TRIGGER_CONNECTED) {
            connectionTime = (SystemClock.elapsedRealtime() - connectionTimer.baseTrafficUp) / 1000
        }
        // From a connected or connecting state, the state moves to DISCONNECTING, logDisconnect
        // runs when a cause is known, and the tunnel is stopped. A later FINISHED_DISCONNECTING
        // completes the move to DISCONNECTED.
        if (currentState == ConnectionState.CONNECTED || currentState == ConnectionState.TRIGGER_CONNECTED ||
                currentState == ConnectionState.MANUAL_CONNECTING || currentState == ConnectionState.RECONNECT_CONNECTING ||
                currentState == ConnectionState.TRIGGER_CONNECTING) {
            globalStateManager.updateConnectionState(ConnectionState.DISCONNECTING, true)
            lastConnectionCause?.let {
                logDisconnect(vyprPreferences, serversRepository, it, connectionTime)
            }
            VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
        } else if (currentState == ConnectionState.DISCONNECTED && globalStateManager.isTroubleshooting()) {
            VpnApplication.getInstance().businessLogic.analytics.troubleshootSequence?.onDisconnected()
        }
        // A disconnect event is sent only for a session that had connected and did not end through
        // a lost connection.
        if (!connectionLost && (currentState == ConnectionState.CONNECTED || currentState == ConnectionState.TRIGGER_CONNECTED)) {
            if (mtuTest) {
                VpnApplication.getInstance().businessLogic.businessLogicVpn.sendDisconnectEvent("Mtu Test", "Mtu test completed")
            } else {
                VpnApplication.getInstance().businessLogic.businessLogicVpn.sendDisconnectEvent("User Terminated", reason)
            }
        }
    }

    /**
     * handling connection lost
     */
    fun handleConnectionLost(
            bundle: Bundle?,
            error: DebugMessage?
    ) {
        // These steps run for every state, before the state is even read.
        vyprPreferences.setStringValue(VyprPreferences.Key.LAST_CONNECTION_END_REASON, "CONNECTION_LOST")
        val businessLogic = VpnApplication.getInstance().businessLogic
        businessLogic.refreshWanIp()
        var reason: String? = "Unknown reason"
        var message: String? = null
        if (bundle != null && !bundle.isEmpty) {
            reason = bundle.getString("VpnDisconnectReason")
            message = bundle.getString("VpnDaemonMessage")
        }
        val connectionState = globalStateManager.connectionState.value.state
        // Any running MTU test is cleared whatever the state, so its result is never left pending
        // after a loss.
        resetMtuTest()
        Timber.d("NullServerInvestigation: connectionstate: %s", connectionState)
        when (connectionState) {
            ConnectionState.MANUAL_CONNECTING -> {
                // During a manual attempt, the bundle's "Reconnect" flag can turn off the port
                // retry. A missing bundle or key counts as true. When a retry starts, nothing else
                // runs.
                if ((bundle?.getBoolean("Reconnect", true) ?: true) && reconnectWithRandomPort()) return
                if (globalStateManager.isTroubleshooting()) {
                    manualTroubleshootStartAsync(error, reason ?: "", message)
                } else {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                    VpnApplication.getInstance().businessLogic.connectionLogger.logEvent(
                            "Connection lost", reason, message, 0L
                    )
                    sendConnectionResult(MixpanelHelper.ConnectionResult.FAILED, error)
                    globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, true)
                    // Runs after DISCONNECTED is set, because activateKillSwitch and
                    // activateContentBlocking both accept DISCONNECTED.
                    activateBlockingIfEnabled()
                    VpnApplication.getInstance().businessLogic.analytics.troubleshootSequence?.stop()
                    // A failed manual connection outside troubleshooting ends any sequence and
                    // asks the user whether to troubleshoot.
                    globalStateManager.setTroubleshootState(TroubleshootState.ASK_USER)
                }
            }
            // Reconnect attempts always try the port retry first. If no retry starts, the failure
            // is reported and an autoconnect alarm is set. scheduleAutoconnectBackoff sets
            // DISCONNECTED before blocking is reactivated.
            ConnectionState.RECONNECT_CONNECTING -> {
                if (reconnectWithRandomPort()) return
                VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                VpnApplication.getInstance().businessLogic.connectionLogger.logEvent(
                        "Connection lost", reason, message, 0L
                )
                Timber.tag("SERLOG")
                        .d("Sending connection started event from StateMachine.handleConnectionLost.RECONNECT_CONNECTING")
                sendConnectionResult(MixpanelHelper.ConnectionResult.FAILED, error)
                // AUTOCONNECT + backoff:
                scheduleAutoconnectBackoff(AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
                activateBlockingIfEnabled()
            }
            // Same as the reconnect case, but the alarm carries the trigger event.
            ConnectionState.TRIGGER_CONNECTING -> {
                if (reconnectWithRandomPort()) return
                VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                VpnApplication.getInstance().businessLogic.connectionLogger.logEvent(
                        "Connection lost", reason, message, 0L
                )
                Timber.tag("SERLOG")
                        .d("Sending connection started event from StateMachine.handleConnectionLost.TRIGGER_CONNECTING")
                sendConnectionResult(MixpanelHelper.ConnectionResult.FAILED, error)
                scheduleAutoconnectBackoff(AutoconnectEvent.BACKOFF_TRIGGER_EVENT)
                activateBlockingIfEnabled()
            }
            ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED -> {
                // Session length in whole seconds from the stamp set at CONNECTION_SUCCESSFUL,
                // later logged with the event.
                val connectionTimeMs = SystemClock.elapsedRealtime() - connectionTimer.baseTrafficUp
                val connectionTime = connectionTimeMs / 1000
                VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()

                // Handle network changed
                val previousNetwork =
                        vyprPreferences.getString(VyprPreferences.Key.CURRENT_NETWORK_CONNECTED.keyName, "")
                val currentNetworkId = NetworkIds.currentNetworkId(
                        VpnApplication.getInstance().businessLogic.context
                )
                // Same network id as at connect time gives "Unknown Error". A different id is
                // reported as a network change.
                if (previousNetwork == (if (currentNetworkId.isEmpty()) "null" else currentNetworkId)) {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.sendDisconnectEvent("Unknown Error", message)
                } else {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.sendDisconnectEvent("Device Changed Network", message)
                }

                // Without VPN permission, the backoff is cleared and no alarm is set.
                if (!VpnApplication.getInstance().businessLogic.businessLogicVpn.hasVpnPermission()) {
                    resetBackoff()
                } else if (VpnApplication.getInstance().vyprPreferences.isAutoReconnectTurnedOn() && connectionState ==
                        ConnectionState.CONNECTED) {
                    // Auto-reconnect applies only to CONNECTED, not to TRIGGER_CONNECTED.
                    Timber.i("reconnecting by auto reconnect")
                    scheduleAutoconnectBackoff(AutoconnectEvent.RECONNECT_CONNECT)
                } else {
                    // An alarm is set only when the active network is connected Wi-Fi, the
                    // public-Wi-Fi setting is on and the quote-stripped SSID has zero rows in
                    // trustedNetworkChecker. A RuntimeException while checking leaves the flag
                    // false, so the state becomes DISCONNECTED.
                    var isAutoConnectSetOnTrustedNetwork = false
                    try {
                        val connectivityManager = VpnApplication.getInstance().businessLogic.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val networkInfo = connectivityManager.activeNetworkInfo
                        if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected &&
                                VpnApplication.getInstance().vyprPreferences.isPublicWifiTurnedOn()) {
                            if (trustedNetworkChecker.countBySsid(
                                            NetworkTestService.stripQuotes(
                                                    networkInfo.extraInfo
                                            )
                                    ) == 0) {
                                isAutoConnectSetOnTrustedNetwork = true
                            }
                        }
                    } catch (exception: RuntimeException) {
                        Timber.d(exception)
                    }
                    if (isAutoConnectSetOnTrustedNetwork) {
                        scheduleAutoconnectBackoff(AutoconnectEvent.BACKOFF_TRIGGER_EVENT)
                    } else {
                        globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, true)
                    }
                }

                // Logged after the reconnect decision, with the session length in seconds.
                VpnApplication.getInstance().businessLogic.connectionLogger.logEvent(
                        "Connection lost", reason, message, connectionTime
                )
                activateBlockingIfEnabled()
            }
            // Losing the connection while blocking is active or pending turns the blocking off
            // through the matching deactivate event.
            ConnectionState.PERMISSION_PENDING_KS, ConnectionState.KS_ACTIVE -> {
                updateStateForEvent(StateEvent.KILL_SWITCH_DEACTIVATE, true, error)
            }
            ConnectionState.PERMISSION_PENDING_CB, ConnectionState.CB_ACTIVE -> {
                updateStateForEvent(StateEvent.CB_DEACTIVATE, true, error)
            }
            else -> {
                // Any other state only has its process step cleared.
                globalStateManager.updateProcessState(processStep = ConnectionProcessStep.NONE)
            }
        }
    }

    /**
     * Delays run 2000, 4000, 8000, 16000 and 32000 ms for attempts 0 to 4. The sixth call finds 5
     * attempts and gives up: the delay goes back to 1000 ms, the attempt count stays, and further
     * calls keep failing until resetBackoff.
     */
    fun scheduleAutoconnectBackoff(event: AutoconnectEvent) {
        // Five minutes is 300000 ms. Within five attempts the delay peaks at 32000 ms, so the
        // attempt limit is what stops scheduling.
        val autoConnectPeriod = 5 // 5 min

        backoffDelayMs *= 2
        val scheduleReconnect =
                backoffDelayMs <= autoConnectPeriod * 60 * 1000 && backoffAttempts < 5
        if (!scheduleReconnect) {
            backoffDelayMs = 1000L
        }

        if (scheduleReconnect) {
            // Set before the alarm so that a TRIGGER_EVENT arriving during the wait is handled as
            // a RECONNECT_EVENT.
            autoconnectScheduled.set(true)
            Timber.d("Task Scheduled to run in $backoffDelayMs ms")
            val alarmManager =
                    VpnApplication.getInstance().businessLogic.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = NotificationActionService.createAutoconnectIntent(
                    VpnApplication.getInstance().businessLogic.context,
                    event
            )
            // Request code 0 and flags 0 give the same PendingIntent on each call. A new alarm
            // with a matching intent replaces the earlier one.
            val reconnectIntent = PendingIntent.getService(
                    VpnApplication.getInstance().businessLogic.context, 0, intent, 0
            )

            val pm =
                    VpnApplication.getInstance().businessLogic.context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Counted before the alarm is set, so a failure while setting it still uses up an
            // attempt.
            backoffAttempts++
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && pm.isIgnoringBatteryOptimizations(
                            VpnApplication.getInstance().businessLogic.context.packageName
                    )
            ) {
                // Exact, idle-allowed alarms are used only on API 23 and later for an app exempt
                // from battery optimizations. Otherwise set is used, which the system may defer.
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + backoffDelayMs,
                        reconnectIntent
                )
            } else {
                alarmManager.set(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + backoffDelayMs,
                        reconnectIntent
                )
            }

            // A pending retry sets DISCONNECTED with false as the second argument. Giving up below
            // passes true.
            globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, false)
        } else {
            globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, true)
        }
    }

    /**
     * Puts all three shared backoff values back to their start, so the next schedule begins at
     * 2000 ms with 5 attempts.
     */
    fun resetBackoff() {
        backoffDelayMs = 1000
        backoffAttempts = 0
        autoconnectScheduled.set(false)
    }

    /**
     * User permission to start CONT BLOCKING
     */
    fun activateContentBlocking(fromWizard: Boolean) {
        // Only from DISCONNECTED or PERMISSION_PENDING_CB. Setting PERMISSION_PENDING_CB first
        // makes MANUAL_PERMISSION_GRANTED route to startContentBlocking, and the grant is sent
        // with reconnect false.
        if (globalStateManager.connectionState.value.state == ConnectionState.DISCONNECTED || globalStateManager.connectionState.value.state == ConnectionState.PERMISSION_PENDING_CB) {
            globalStateManager.updateConnectionState(ConnectionState.PERMISSION_PENDING_CB, false)
            userInitiatedFlag = true
            if (VpnApplication.getInstance().businessLogic.businessLogicVpn.hasVpnPermission()) {
                updateStateForEvent(StateEvent.MANUAL_PERMISSION_GRANTED, false, null)
            } else {
                VpnApplication.getInstance().businessLogic.analytics.requestVpnPermission(fromWizard)
            }
        }
    }

    /**
     * The connection to the VPN server has been lost.
     */
    fun manualTroubleshootStartAsync(error: DebugMessage?, reason: String, message: String?) {
        // Runs on the Default dispatcher, with exceptionHandler added to the context, because the
        // handler waits two seconds.
        GlobalScope.launch(Dispatchers.Default + exceptionHandler) {
            handleTroubleshootConnectionLost(error, reason, message)
        }
    }

    /**
     * With tasks pending, it moves to the next one and reconnects. With none, it ends
     * troubleshooting as a failed connection.
     */
    private fun handleTroubleshootConnectionLost(error: DebugMessage?, reason: String, message: String?) {
        val sequence = VpnApplication.getInstance().businessLogic.analytics.troubleshootSequence
        // Size is checked here and again under the lock. If the queue emptied in between,
        // currentTask becomes null and the connect below uses protocol 2.
        if (sequence != null && sequence.pendingTasks.size != 0) {
            // move on to the next pending troubleshooting task
            synchronized(sequence) {
                Timber.tag("Troubleshooting -- ").d("${sequence.currentTask} lastTaskFail  ${sequence.pendingTasks.size}")
                if (sequence.pendingTasks.size > 0) {
                    sequence.currentTask = sequence.pendingTasks.poll()
                } else {
                    sequence.currentTask = null
                    Timber.tag("Troubleshooting -- ").d("finish troubleshooting")
                }
            }
            // disconnect and start process again
            VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
            // The sequence is advanced, then a two-second wait follows the disconnect before
            // connecting to the current server. The new task value is used as the protocol.
            sequence.onNextTask()
            sleep(TimeUnit.SECONDS.toMillis(2))
            val server = serversRepository.getCurrentServer()
            val vpnManager = VpnApplication.getInstance().businessLogic.businessLogicVpn
            vpnManager.connectToVpn(
                    server!!,
                    sequence.currentTask ?: 2
            )
        } else {
            // Two results are sent, troubleshooting then connection. DISCONNECTED is set before
            // blocking is reactivated, so the activate state checks pass.
            sequence?.abort()
            VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
            VpnApplication.getInstance().businessLogic.connectionLogger.logEvent(
                    "Connection lost", reason, message, 0L
            )
            sendTroubleshootingResult(false)
            sendConnectionResult(MixpanelHelper.ConnectionResult.FAILED, error)
            globalStateManager.updateConnectionState(ConnectionState.DISCONNECTED, true)
            activateBlockingIfEnabled()
        }
    }

    /**
     * Kill switch wins when both are enabled. Nothing happens when neither is.
     */
    fun activateBlockingIfEnabled() {
        if (VpnApplication.getInstance().vyprPreferences.isKillSwitchEnabled()) {
            updateStateForBlockingEvent(StateEvent.KILL_SWITCH_ACTIVATE, null)
        } else if (VpnApplication.getInstance().vyprPreferences.isContentBlockingEnabled()) {
            updateStateForBlockingEvent(StateEvent.CB_ACTIVATE, null)
        }
    }

    /**
     * Result tracking is left to the VPN manager.
     */
    fun sendConnectionResult(result: MixpanelHelper.ConnectionResult, error: DebugMessage?) {
        val vpnManager = VpnApplication.getInstance().businessLogic.businessLogicVpn
        vpnManager.trackConnectionResult(result, error)
    }

    /**
     * Reports the outcome using the stored preferences and server data.
     */
    fun sendTroubleshootingResult(success: Boolean) {
        sendTroubleshootingMixpanelEvent(vyprPreferences, serversRepository, success)
    }

    /**
     * Runs in the background. The connection status is set and the local blocking VPN stopped
     * before connectIfNeeded decides whether to start a tunnel.
     */
    fun startConnecting() {
        GlobalScope.launch(Dispatchers.Default + exceptionHandler) {
            this@StateMachine.getBusinessLogic().businessLogicVpn.setConnectionStatus(2)
            this@StateMachine.getBusinessLogic().businessLogicVpn.stopLocalVpn(false)
            connectIfNeeded(this@StateMachine.getBusinessLogic(), vyprPreferences, serversRepository)
        }
    }

    /**
     * Runs without exceptionHandler in its context. KS_ACTIVE is set only after startKillSwitch
     * returns, and the short state is then reported.
     */
    fun startKillSwitchBlocking() {
        GlobalScope.launch {
            getBusinessLogic().businessLogicVpn.startKillSwitch(vyprPreferences.isKillSwitchEnabled())
            globalStateManager.updateConnectionState(ConnectionState.KS_ACTIVE, true)
            syncConnectionState()
        }
    }

    /**
     * Reports the current connection state in its short form (disconnected, connecting, connected, disconnecting).
     */
    fun syncConnectionState() {
        // Maps the detailed state to one of four short states. Any state not listed reports
        // nothing.
        when (globalStateManager.connectionState.value.state) {
            ConnectionState.DISCONNECTED, ConnectionState.PERMISSION_PENDING,
            ConnectionState.PERMISSION_PENDING_KS, ConnectionState.KS_ACTIVE,
            ConnectionState.PERMISSION_PENDING_CB, ConnectionState.CB_ACTIVE ->
                VpnApplication.getInstance().businessLogic.analytics.onConnectionStateChanged(ConnectionState.DISCONNECTED)
            ConnectionState.MANUAL_CONNECTING, ConnectionState.RECONNECT_CONNECTING, ConnectionState.TRIGGER_CONNECTING ->
                VpnApplication.getInstance().businessLogic.analytics.onConnectionStateChanged(ConnectionState.CONNECTING)
            ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED ->
                VpnApplication.getInstance().businessLogic.analytics.onConnectionStateChanged(ConnectionState.CONNECTED)
            ConnectionState.DISCONNECTING ->
                VpnApplication.getInstance().businessLogic.analytics.onConnectionStateChanged(ConnectionState.DISCONNECTING)
            else -> {
            }
        }
    }

    /**
     * Looks up the application's business logic on every call.
     */
    private fun getBusinessLogic() = VpnApplication.getInstance().businessLogic

    // The call forms the rest of the app uses; each one goes through processEvent.

    /**
     * Set before a blocking deactivation that should not notify; the next one reads and clears it.
     */
    var suppressNextNotification: Boolean = false

    /**
     * Same as updateStateForEvent without a cause or bundle.
     */
    fun sendStateEvent(event: StateEvent, reconnect: Boolean, error: DebugMessage?) =
            processEvent(event, null, null, reconnect, error)

    /**
     * Same as updateStateForEventWithCause: the cause is stored and reconnect is always true.
     */
    fun dispatchStateEvent(event: StateEvent, cause: ConnectionCause?, error: DebugMessage?) =
            processEvent(event, cause, null, true, error)

    /**
     * Overload taking every processEvent argument, including the bundle that the loss and
     * disconnect handlers read reasons from.
     */
    fun updateStateForEvent(event: StateEvent, cause: ConnectionCause?, bundle: Bundle?, reconnect: Boolean, error: DebugMessage?) =
            processEvent(event, cause, bundle, reconnect, error)

    /**
     * The same as updateStateForEvent, from a caller that is off the state machine's path.
     */
    fun postStateEvent(event: StateEvent, cause: ConnectionCause?, bundle: Bundle?, reconnect: Boolean, error: DebugMessage?) =
            processEvent(event, cause, bundle, reconnect, error)

    /**
     * Resumes what waits on the user's answer, e.g. MANUAL_PERMISSION_GRANTED once VPN consent is
     * given: the current pending state decides what starts.
     */
    fun triggerPendingEvent(event: StateEvent, error: DebugMessage?) = processEvent(event, null, null, true, error)

    /**
     * Same backoff rules and shared counters as scheduleAutoconnectBackoff.
     */
    fun scheduleAutoconnect(event: AutoconnectEvent) = scheduleAutoconnectBackoff(event)

    /**
     * Same as syncConnectionState.
     */
    fun notifyConnectionState() = syncConnectionState()

    /**
     * Same as syncConnectionState.
     */
    fun updateUiState() = syncConnectionState()

    /**
     * A confirmed connection ends any backoff run.
     */
    fun onConnected() {
        // Clearing the backoff here means the next failure starts again at 2000 ms with 5 fresh
        // attempts, and TRIGGER_EVENT is no longer redirected.
        resetBackoff()
        syncConnectionState()
    }
}
