/*
 * Coordinates VPN connection attempts and their outcome for the app. connectToVpn runs each
 * attempt in a GlobalScope coroutine. For protocol 5 it fetches or registers a WireGuard session,
 * builds a WireGuard Config and creates a tunnel through the controller's backend; for the other
 * protocols it chooses a port and hands VpnNotificationData to Vpn4xControllerImpl.startOpenVpn.
 * The controller reports back through onEvent and onMessage, which update the UI state, the
 * Mixpanel stage logger and the StateMachine; a connection counts as successful only when tunnels
 * are active or received bytes rise above the baseline saved on connect. Mutable fields such as
 * server, port, awaitingTraffic, lastVpnEvent and the throughput maxima are written from several
 * threads, and the object monitor guards only the connect and traffic paths. The class also starts
 * and stops the local kill-switch and content-blocker VPN, and asks the server to drop WireGuard
 * sessions on disconnect.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import com.rallerex.vyprvpn.apr.common.exception.WireGuardAuthException
import com.rallerex.vyprvpn.apr.common.exception.WireGuardException
import com.rallerex.vyprvpn.apr.common.exception.WireGuardStartStateException
import com.rallerex.vyprvpn.apr.common.exception.WireGuardUserTerminatedException
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.databasemodel.Server
import app.database.model.WireGuardVpnEvent
import vpn.wireguard.session.WireGuardSession
import app.connection.TrafficMonitor
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import timber.log.Timber
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.VpnService
import android.os.Bundle
import android.text.TextUtils
import app.analytics.ConnectionState2
import app.analytics.MixpanelEvent
import app.common.Resource
import app.connection.ConnectionController
import app.connection.UriBlockingLauncher
import app.core.sdk.vpn.io.BufferReaderThread
import app.core.sdk.vpn.io.BufferReceiverThread
import app.core.sdk.vpn.io.PacketRelayThread
import app.core.sdk.vpn.io.PacketSenderThread
import app.database.model.ConnectionEvent
import app.vpn.comm.DnsFilter
import app.vpn.config.VpnConfig
import app.vpn.control.VpnController
import app.vpn.control.VpnNotificationData
import app.vpn.dns.IpPacket
import app.vpn.tunnel2.ConnectionCallback
import app.vpn.tunnel2.TunnelsChangedHandler
import app.vpn.tunnel2.model.GetConfigCallback
import app.vpn.tunnel2.model.TunnelConfig
import app.vpn.tunnel2.model.TunnelEntry
import com.rallerex.vypervpn.vpncontroller.control.Vpn4xControllerImpl
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener.VpnEvent
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.ConnectionCause
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger
import com.rallerex.vyprvpn.apr.common.states.ConnectionProcessStep
import com.rallerex.vyprvpn.apr.ui.MainActivity
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.mixpanel.sendConnectionStartedEvent
import com.rallerex.vyprvpn.repository.apimodel.ResponseStatus
import com.rallerex.vyprvpn.repository.databasemodel.PerApp
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.BadConfigException
import com.wireguard.config.Config
import com.wireguard.config.InetEndpoint
import com.wireguard.config.InetNetwork
import com.wireguard.config.Interface
import com.wireguard.config.ParseException
import com.wireguard.config.Peer
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyFormatException
import com.wireguard.crypto.KeyPair
import java9.util.concurrent.CompletableFuture
import java9.util.concurrent.CompletionStage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONException
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.channels.Selector
import java.security.SecureRandom
import java.util.Date
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.regex.Pattern
import java.io.IOException

/**
 * Drives VPN connections through [Vpn4xControllerImpl] and reacts to the events it reports.
 */
class BusinessLogicVpn(
        private val serversRepository: ServersRepository,
        private val networkRepository: NetworkRepository,
        val vyprPreferences: VyprPreferences,
        private val connectionLogger: ConnectionLogger,
        private val globalStateManager: GlobalStateManager,
        private val mixpanelHelper: MixpanelHelper,
        config: VpnConfig,
        private val stateMachine: StateMachine,
        val context: Context,
        private val perAppRepository: PerAppRepository,
        private val exceptionHandler: CoroutineExceptionHandler) : VpnControllerEventListener, VpnController.ConnectionInfo2 {

    // Used by mixpanel to report the maximum throughput
    var downloadThroughput: Long = 0
    /**
     * Both throughput fields hold the highest averaged speed in bytes per second computed by
     * updateTrafficStats. onVpnConnected zeroes them on each new connection, and
     * sendDisconnectEvent reports them when the connection ends.
     */
    var uploadThroughput: Long = 0

    // A connection only counts as successful once traffic comes in
    var awaitingTraffic: Boolean = false
    /**
     * Received-byte count taken when onVpnConnected ran; updateTrafficStats reports success only
     * once the received count rises above this baseline.
     */
    var trafficDownWhenConnected: Long = 0

    /**
     * Port of the latest OpenVPN or Chameleon attempt, chosen in connectToVpn and put into both
     * analytics events; WireGuard attempts return before the port code and leave the previous
     * value in place.
     */
    private var port: Int = 0

    /**
     * portSelectedAt is set only when the port comes from automatic selection, never for a manual
     * port. connectStartTime is set when the connect coroutine begins and is handed to the
     * connection-started analytics event.
     */
    var portSelectedAt: Long = 0
    var connectStartTime: Long = 0

    @JvmField
    var server: Server? = null

    /**
     * The server to connect to again; a reconnect on a new random port clears it first.
     */
    var reconnectServer: Server? = null

    var isConnecting: Boolean = false

    /**
     * Last connection-stage event, or null. getDisconnectErrorMessage turns it into stage-specific
     * error text; it is cleared once a failure is reported or success is sent.
     */
    private var lastVpnEvent: Any? = null

    /**
     * Declared before vpnController because property initializers run in declaration order; if
     * this moved below, the controller would receive an uninitialized null filter.
     */
    private val localVpnHelper = DnsFilter(context, UriBlockingLauncher())

    /** The DNS filter of malicious-site blocking. */
    val dnsFilter: DnsFilter
        get() = localVpnHelper

    /**
     * Stays at Long.MIN_VALUE until recordDisconnectTime first runs; sendDisconnectEvent measures
     * its duration from this value.
     */
    var disconnectTime: Long = Long.MIN_VALUE

    @JvmField
    val trafficMonitorRef: TrafficMonitor? = TrafficMonitor.INSTANCE

    /**
     * Created on first use. It holds the integer connection stage that setOpenVpnState and
     * onMessage set, and trackConnectionResult hands it to the analytics event; onMessage locks on
     * it while updating.
     */
    private val openVpnMixpanelLogger by lazy { ConnectionState2(vyprPreferences) }

    /**
     * One mutex guards the WireGuard session lookup; connectToWireGuard drops a call outright
     * while it is held instead of queuing it.
     */
    private val wgConnectionMutex by lazy(WgConnectionMutex2)

    /**
     * This object is passed twice: as the listener whose onEvent receives the controller's events,
     * and as the connection info that supplies session names and onMessage. connectionLogger
     * likewise fills two parameters.
     */
    private val vpnController = Vpn4xControllerImpl(
            context, localVpnHelper,
            this, connectionLogger,
            connectionLogger, config, vyprPreferences, this)

    // Events are dispatched by their position in the VpnEvent enum
    override fun onEvent(event: VpnEvent, params: Array<Any?>?, msg: DebugMessage?) {
        // No lock around the handling: events come from the daemon's threads and from the main
        // thread, and a handler may wait for the main thread to apply a state, so a main-thread
        // event waiting for a lock held by such a handler would never run.
        run {
            Timber.d("## VPN EVENT ## -> %s", event.toString())

            // Dispatch is by enum position, not by name, so reordering or inserting VpnEvent
            // constants silently changes which branch runs.
            when (event.ordinal) {
                // Traffic counters: both params must be Long. Otherwise the return exits onEvent
                // itself, because run is inline. Statistics are updated first; the no-traffic
                // watchdog is scheduled only while the controller reports active tunnels.
                3 -> if (params != null) {
                    val vpnBytesIn = params.getOrNull(0) as? Long ?: return
                    val vpnBytesOut = params.getOrNull(1) as? Long ?: return

                    updateTrafficStats(vpnBytesIn, vpnBytesOut, msg)

                    if (vpnController.hasActiveTunnels()) {
                        checkTrafficChange(msg)
                    }
                }
                // This and the following stage branches store the event so that a later failure
                // can name the stage through getDisconnectErrorMessage. That method recognises
                // only the four OK_OPENVPN_STATE_* events; any other stored event gives the
                // unknown-error text.
                4 -> {
                    lastVpnEvent = event
                    stateHolder.updateUiState(ConnectionState.RESOLVING)
                }
                6 -> {
                    lastVpnEvent = event
                    connectionLogger.logConnectionState("Authenticating")
                    stateHolder.updateUiState(ConnectionState.AUTHENTICATING)
                }
                7 -> {
                    lastVpnEvent = event
                    stateHolder.updateUiState(ConnectionState.CONFIGURING)
                }
                8 -> {
                    lastVpnEvent = event
                    connectionLogger.logConnectionState("Assigning IP")
                    stateHolder.updateUiState(ConnectionState.ASSIGNING_IP)
                }
                // onVpnConnected resets throughput and sets awaitingTraffic under the same monitor
                // that updateTrafficStats holds. With active tunnels the flag is cleared at once
                // and success is reported here; otherwise updateTrafficStats reports it when
                // received bytes first exceed the baseline. The state event is sent after the lock
                // is released.
                10 -> {
                    val ip = params?.get(0) as? String
                    val reportNow = synchronized(this@BusinessLogicVpn) {
                        onVpnConnected(ip)
                        if (vpnController.hasActiveTunnels()) {
                            awaitingTraffic = false
                            true
                        } else {
                            false
                        }
                    }
                    if (reportNow) {
                        stateMachine.sendStateEvent(StateMachine.StateEvent.CONNECTION_SUCCESSFUL, true, msg)
                        lastVpnEvent = null
                    }
                }
                // finishDisconnection runs on the application-wide business logic object;
                // Dispatchers.Unconfined starts it on the calling thread until its first
                // suspension. A null debug message is replaced by a success message.
                12 -> {
                    GlobalScope.launch(Dispatchers.Unconfined) {
                        VpnApplication.InstanceHolder.getInstance().businessLogic.finishDisconnection(stateMachine,
                                StateMachine.StateEvent.FINISHED_DISCONNECTING, true, msg ?: DebugMessage(DebugMessage.Message.SUCCESS, "Disconnected"))
                    }
                    Unit
                }
                // Both events report a lost connection with a fixed reason and the first param
                // joined into one daemon message; with null params nothing is sent.
                13, 19 -> if (params != null) {
                    Timber.d("## VPN EVENT ## -> $event daemonMessage: ${params[0]}")

                    val disconnectInfo = Bundle()
                    disconnectInfo.putString("VpnDisconnectReason", "SSLHandshake Exception")
                    disconnectInfo.putString("VpnDaemonMessage", joinDaemonMessages(params[0]))

                    stateMachine.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST,
                            null, disconnectInfo, true, msg)
                }
                14, 15, 16 -> {
                    Timber.tag("SERLOG").d("Sending connection started event from BusinessLogicVpn.onVpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION")
                    // The failed attempt is reported to analytics before the state machine learns
                    // of the loss.
                    trackConnectionResult(MixpanelHelper.ConnectionResult.FAILED, msg)

                    // The daemon text depends on params. Two params "a" and "b" give "
                    // vpnErrorMessage: a daemonMessage: b"; one param gives only the first part;
                    // VPN_CB_PIPE_ERROR or null params give an empty string.
                    val vpnDaemonMessage = when {
                        event == VpnEvent.VPN_CB_PIPE_ERROR -> ""
                        params != null && params.size > 1 -> " vpnErrorMessage: ${params[0]} daemonMessage: ${params[1]}"
                        params != null && params.size == 1 -> " vpnErrorMessage: ${params[0]}"
                        else -> ""
                    }
                    Timber.d("## VPN EVENT ## -> $event$vpnDaemonMessage")
                    // Read before clearing, so the reason reflects the stage this attempt reached
                    // and the next attempt starts without it.
                    val vpnErrorMessage = getDisconnectErrorMessage(lastVpnEvent)
                    lastVpnEvent = null

                    val disconnectInfo = Bundle()
                    disconnectInfo.putString("VpnDisconnectReason", vpnErrorMessage)
                    disconnectInfo.putString("VpnDaemonMessage", vpnDaemonMessage)
                    stateMachine.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, disconnectInfo, true, msg)
                }
                17 -> {
                    val vpnErrorMessage = context.getString(R.string.vpn_err_while_auth)

                    Bundle().putString("VpnDisconnectReason", "SSLHandshake Exception")

                    // The state machine gets CONNECTION_FAILED_AUTH before the failed result is
                    // tracked, the reverse of the order in the other failure branches.
                    stateMachine.sendStateEvent(StateMachine.StateEvent.CONNECTION_FAILED_AUTH, true, msg)
                    trackConnectionResult(MixpanelHelper.ConnectionResult.FAILED, msg)
                }
                18, 23, 33 -> {
                    trackConnectionResult(MixpanelHelper.ConnectionResult.FAILED, msg)

                    Timber.d("## VPN EVENT ## -> %s", event.toString())
                    val disconnectErrorMessage = getDisconnectErrorMessage(lastVpnEvent)
                    lastVpnEvent = null

                    val disconnectInfo = Bundle()
                    disconnectInfo.putString("VpnDisconnectReason", disconnectErrorMessage)
                    // With permission still granted, the loss is reported as CONNECTION_LOST with
                    // a note that the descriptor was null, and the status holder is updated.
                    // Without permission, VPN_PERMISSION_LOST is sent instead and the status is
                    // left alone.
                    if (hasVpnPermission()) {
                        disconnectInfo.putString("VpnDaemonMessage", "App has vpn permission but fd is null")
                        stateMachine.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, disconnectInfo, true, msg)
                        stateHolder.updateStatus(2, false)
                    } else {
                        disconnectInfo.putString("VpnDaemonMessage", "App doesnt has vpn permission")
                        stateMachine.updateStateForEvent(StateMachine.StateEvent.VPN_PERMISSION_LOST, null, disconnectInfo, true, msg)
                    }
                }
                20, 27 -> {
                    var vpnDaemonMessage = ""
                    // Only events other than VPN_CB_PIPE_ERROR get the daemon text, built from the
                    // first two params, with "null" shown for any missing one; only
                    // ERR_DISCONNECTED records the disconnect time.
                    if (event != VpnEvent.VPN_CB_PIPE_ERROR) {
                        vpnDaemonMessage = "vpnErrorMessage: ${params?.getOrNull(0)} daemonMessage: ${params?.getOrNull(1)}"
                    }
                    Timber.d("## VPN EVENT ## -> $event $vpnDaemonMessage")
                    val vpnErrorMessage = getDisconnectErrorMessage(lastVpnEvent)
                    lastVpnEvent = null

                    val disconnectInfo = Bundle()
                    disconnectInfo.putString("VpnDisconnectReason", vpnErrorMessage)
                    disconnectInfo.putString("VpnDaemonMessage", vpnDaemonMessage)
                    if (event == VpnEvent.ERR_DISCONNECTED) {
                        recordDisconnectTime()
                    }
                    stateMachine.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, disconnectInfo, true, msg)
                }
                21 -> {
                    // A disconnect from the system settings goes through the same
                    // DISCONNECT_BUTTON_HIT event as the app's button; only the cause
                    // MANUAL_DISCONNECT_SYSTEM tells them apart.
                    recordDisconnectTime()
                    val disconnectInfo = Bundle()
                    disconnectInfo.putString("VpnDisconnectReason", "Manual disconnect from device settings")
                    stateMachine.updateStateForEvent(StateMachine.StateEvent.DISCONNECT_BUTTON_HIT,
                            ConnectionCause.MANUAL_DISCONNECT_SYSTEM, disconnectInfo, true, msg)
                }
                24, 25 -> {
                    // suppressNextNotification is read for the first event and then cleared. When
                    // it was true, only KILL_SWITCH_DEACTIVATE goes out without a notification;
                    // CB_DEACTIVATE is then always sent with one.
                    stateMachine.sendStateEvent(StateMachine.StateEvent.KILL_SWITCH_DEACTIVATE,
                            !stateMachine.suppressNextNotification, msg)
                    stateMachine.suppressNextNotification = false
                    stateMachine.sendStateEvent(StateMachine.StateEvent.CB_DEACTIVATE,
                            !stateMachine.suppressNextNotification, msg)
                    stateMachine.suppressNextNotification = false
                }
                26 -> {
                    // A revoked permission follows the same DISCONNECT_BUTTON_HIT path as a
                    // settings disconnect, told apart by the revoke cause.
                    recordDisconnectTime()
                    val disconnectInfo = Bundle()
                    disconnectInfo.putString("VpnDisconnectReason", "Permission revoke")
                    stateMachine.updateStateForEvent(StateMachine.StateEvent.DISCONNECT_BUTTON_HIT,
                            ConnectionCause.MANUAL_DISCONNECT_SYSTEM_REVOKE, disconnectInfo, true, msg)
                }
                28 -> {
                    recordDisconnectTime()

                    // The running flag is cleared first, so the next connectToVpn no longer marks
                    // its connection silent. The test end is sent before parsing, so the state
                    // machine learns of the end even when no value is found.
                    vyprPreferences.putBoolean(VyprPreferences.Key.MTU_RUNNING.keyName, false)

                    stateMachine.sendStateEvent(StateMachine.StateEvent.MTU_TEST_ENDED,
                            !stateMachine.suppressNextNotification, msg)
                    stateMachine.suppressNextNotification = false

                    if (params != null) {
                        val testOutput = params[0] as? String
                        // The MTU value sits at a fixed position of the test output
                        var mtu: String? = null
                        // Characters 70 to 73 must form an optional minus and digits. Output
                        // carrying "1400" there yields "1400"; a space or letter in those four
                        // characters, or output shorter than 74 characters, gives an error result.
                        if (testOutput != null && testOutput.length >= 74) {
                            val subString = testOutput.substring(70, 74)
                            val pattern = Pattern.compile("^-?\\d+$")
                            mtu = if (pattern.matcher(subString).matches()) subString else null
                        }

                        if (mtu != null) {
                            // A found value is stored both as the MTU that later connectToVpn
                            // calls put into ticker and as the last test result, then posted to
                            // the global state as a success.
                            vyprPreferences.putString(VyprPreferences.Key.MTU.keyName, mtu)
                            vyprPreferences.putString(VyprPreferences.Key.MTU_RESULTS.keyName, mtu)
                            globalStateManager.postMessage(Resource(Status.SUCCESS, mtu, null, null))
                        } else {
                            globalStateManager.postMessage(Resource(Status.ERROR, null, null, null))
                        }
                    } else {
                        globalStateManager.postMessage(Resource(Status.ERROR, null, null, null))
                    }
                }
                29 -> {
                    // Stores stage code 8, the code onMessage records for a CONNECTED state line,
                    // while the UI shows configuring.
                    setOpenVpnState(8)
                    lastVpnEvent = event
                    stateHolder.updateUiState(ConnectionState.CONFIGURING)
                }
                30 -> {
                    // The failure is tracked first, then CONNECTION_FAILED_AUTH is sent.
                    trackConnectionResult(MixpanelHelper.ConnectionResult.FAILED, msg)
                    stateMachine.sendStateEvent(StateMachine.StateEvent.CONNECTION_FAILED_AUTH, true, msg)
                }
                31, 32 -> {
                    Timber.d("## VPN EVENT ## -> %s", event.toString())

                    // Same permission split as the null-descriptor branch above, but the note says
                    // the WireGuard connection was canceled by the user.
                    val disconnectInfo = Bundle()
                    if (hasVpnPermission()) {
                        disconnectInfo.putString("VpnDaemonMessage", "WireGuard connection canceled by user")
                        stateMachine.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, disconnectInfo, true, msg)
                        stateHolder.updateStatus(2, false)
                    } else {
                        disconnectInfo.putString("VpnDaemonMessage", "App doesnt has vpn permission")
                        stateMachine.updateStateForEvent(StateMachine.StateEvent.VPN_PERMISSION_LOST, null, disconnectInfo, true, msg)
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun getSessionName(): String {
        // These session names come from string resources and are read by the controller through
        // VpnController.ConnectionInfo2.
        return context.getString(R.string.app_name)
    }

    override fun getKillSwitchSessionName(): String {
        return context.getString(R.string.main_settings_kill_switch_label)
    }

    /**
     * Parses a line of the OpenVPN management output and records the reached stage.
     */
    override fun onMessage(message: String) {
        // Each line is checked against the patterns in order, and the first full match sets the
        // stage. ">STATE:17,AUTH,," sets 6 and "TLS: Initial packet from x" sets 5; lines matching
        // none leave the stage unchanged. The patterns are compiled anew on every call, and the
        // lock keeps concurrent calls from interleaving.
        val logger = openVpnMixpanelLogger
        synchronized(logger) {
            if (Pattern.compile(">STATE:\\d+,CONNECTED,SUCCESS,.*$").matcher(message).matches()) {
                logger.setState(8)
            } else if (Pattern.compile(">STATE:\\d+,GET_CONFIG,.*$").matcher(message).matches()) {
                logger.setState(7)
            } else if (Pattern.compile(">STATE:\\d+,AUTH,.*$").matcher(message).matches()) {
                logger.setState(6)
            } else if (Pattern.compile("TLS: Initial packet from.*").matcher(message).matches()) {
                logger.setState(5)
            } else if (Pattern.compile(">INFO:OpenVPN Management Interface Version 2.*").matcher(message).matches()) {
                logger.setState(4)
            }
        }
    }

    override fun getContentBlockerSessionName(): String {
        return context.getString(R.string.settings_content_filter_title)
    }

    /**
     * Checks if there is vpn permission
     */
    fun hasVpnPermission(): Boolean {
        // VpnService.prepare returns null when the app already holds the VPN grant and an Intent
        // when the user must still consent. An exception is logged and also ends as null, so this
        // method returns true in that case.
        val intent: Intent? = try {
            VpnService.prepare(VpnApplication.InstanceHolder.getInstance().applicationContext)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }

        Timber.d("VPN prepare Intent is $intent")
        return intent == null
    }

    /**
     * Starts the connection to the given server with the given protocol.
     */
    fun connectToVpn(vpnDescriptor: Server, proto: Int) {
        Timber.d("connectToVpnAsync vpnDescriptor is $vpnDescriptor, proto is $proto")

        // The log entry is written synchronously, before the coroutine starts; protocol codes
        // other than 1 and 5 are all logged as OPENVPN256.
        val event = ConnectionEvent(
                time = System.currentTimeMillis(),
                name = "Connection start",
                server = vpnDescriptor.hostname,
                protocol = when (proto) {
                    1 -> "CHAMELEON"
                    5 -> "WIREGUARD"
                    else -> "OPENVPN256"
                })
        connectionLogger.log(event)

        // A failure in this coroutine goes to ConnectFailureHandler, which turns the WireGuard
        // exceptions into engine events, so the state does not stay at connecting.
        val connectionErrorHandler = ConnectFailureHandler(CoroutineExceptionHandler, this, vpnDescriptor)

        // The whole attempt runs on the IO dispatcher, so connectToVpn returns immediately;
        // server, awaitingTraffic and connectStartTime are set inside the coroutine.
        GlobalScope.launch(Dispatchers.IO + connectionErrorHandler) {
            server = vpnDescriptor

            awaitingTraffic = false

            connectStartTime = Date().time

            // Protocol 5 takes the WireGuard path and skips all the port handling below.
            if (proto == 5) {
                connectToWireGuard(vpnDescriptor)
            } else {
                val serverHostname = vpnDescriptor.hostname
                val vyprHostname = vpnDescriptor.getVyprHostname()
                val host = getHostForProtocol(vpnDescriptor, proto)

                // Chameleon never takes the manual-port branch, even when its port is set by hand.
                var manualPortSelection = vyprPreferences.isProtocolPortManual(proto)
                if (proto == 1) manualPortSelection = false
                // A manual port is used as stored. Otherwise the stored automatic port is used,
                // except that Chameleon version 2 always picks from the server's ranges. A stored
                // -1 means a random port within the protocol's preference bounds, saved as the new
                // automatic port under the Chameleon key or the OpenVPN-256 key.
                if (manualPortSelection) {
                    port = vyprPreferences.getProtocolPort(proto, true)
                } else {
                    port = vyprPreferences.getProtocolPort(proto, false)

                    if (proto == 1 && vpnDescriptor.chameleonVersion == 2) {
                        port = pickPortFromRanges(vpnDescriptor)
                    } else if (port == -1) {
                        val randomPort = randomPort(vyprPreferences.getPortRangeBound(proto, true),
                                vyprPreferences.getPortRangeBound(proto, false))
                        port = randomPort
                        if (proto != 1) {
                            vyprPreferences.putInt(VyprPreferences.Key.PROTOCOL_OPENVPN_256_AUTO_PORT.keyName, randomPort)
                        } else {
                            vyprPreferences.putInt(VyprPreferences.Key.PROTOCOL_CHAMELEON_AUTO_PORT.keyName, randomPort)
                        }
                    }

                    portSelectedAt = Date().time
                }

                // Saved before the 443 replacement below, so for Chameleon this can record 443
                // while the attempt uses another port.
                vyprPreferences.putInt(VyprPreferences.Key.PORT_LAST_CONNECTED.keyName, port)

                // Chameleon is not sent to 443. Version 2 picks from the server's ranges; older
                // versions take a random port from 15001 to 20000, since nextInt(5000) yields 0 to
                // 4999.
                if (port == 443 && proto == 1) {
                    port = if (vpnDescriptor.chameleonVersion == 2) {
                        pickPortFromRanges(vpnDescriptor)
                    } else {
                        Random().nextInt(5000) + 15001
                    }
                }

                // The account e-mail, empty when unset, becomes the notification title and the
                // first part of the user name built below.
                val title = vyprPreferences.getString(VyprPreferences.Key.EMAIL.keyName, "")
                Timber.d("AUTOTROUBLE: Selected port %d on protocol %s, manual = %s", port, proto, manualPortSelection)

                // mtu carries the protocol code, which trackConnectionResult later reads back from
                // the controller's notification; flags carries the Chameleon version.
                val config = VpnNotificationData()
                config.host = host
                config.port = port
                config.username = vyprHostname
                config.title = title
                config.channelId = vyprPreferences.readDecryptedPassword(false)
                config.mtu = proto
                config.flags = vpnDescriptor.chameleonVersion
                config.contentIntent = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
                config.enabled = vyprPreferences.isBlockMaliciousSitesTurnedOn()

                val resources = context.resources
                // A device counts as a TV when its UI mode says so, or when it is in landscape
                // without a touchscreen; the resulting code is appended to the user name below.
                val isTvDevice = ((resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) ||
                        (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                                resources.configuration.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH)
                val deviceCode = if (isTvDevice) "aaf" else "aae"

                config.extra = getThirdPartyDnsServers()

                val mtuRunning = vyprPreferences.getBoolean(VyprPreferences.Key.MTU_RUNNING.keyName, false)
                val mtu = vyprPreferences.getString(VyprPreferences.Key.MTU.keyName, "")

                // While an MTU test runs, the connection is marked silent and no stored MTU is
                // applied; otherwise a non-empty MTU from an earlier test goes into ticker.
                if (mtuRunning) {
                    config.silent = true
                } else if (!TextUtils.isEmpty(mtu)) {
                    config.ticker = mtu
                }

                // With per-app mode on, the packages set to bypass the VPN are passed in tags.
                if (vyprPreferences.getBooleanValue(VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON, false)) {
                    config.tags = perAppRepository.perAppDao.getPackageNamesBySetting(PerApp.Companion.PerAppSetting.BYPASS_VPN)
                }

                // The OpenVPN user name: the account e-mail and the device code.
                config.message = config.title + "|" + deviceCode

                // Checked last, after all settings are read. If the user or a trigger left the
                // connecting states meanwhile, OpenVPN is not started and no event is raised.
                if (isConnectInProgress()) {
                    vpnController.startOpenVpn(config)
                }
            }
        }
    }

    suspend fun connectToWireGuard(server: Server) {
        Timber.d("WireGuard connectToWireGuardVpn started")

        // A call that arrives while another attempt holds the mutex returns without logging or
        // raising any event.
        if (wgConnectionMutex.isLocked) {
            return
        }
        connectionLogger.log(WireGuardVpnEvent(server.hostname, "Connection start"))

        // Only the session lookup is under the lock. Any exception from it or from the builders
        // below propagates to the ConnectFailureHandler installed by connectToVpn.
        val connectionData = wgConnectionMutex.withLock {
            getWireGuardConnection(server)
        }
        connectionLogger.log(WireGuardVpnEvent(server.hostname, "Connection data is not empty"))
        Timber.d("WireGuard connectionData is $connectionData")

        // Key and endpoint errors are rethrown as BadConfigException naming the failing section
        // and field. That is not a WireGuard app exception, so ConnectFailureHandler treats it in
        // its general branch.
        val peerBuilder = Peer.Builder()
        try {
            peerBuilder.setPublicKey(Key.fromBase64(connectionData.peerPublicKey))
        } catch (e: KeyFormatException) {
            throw BadConfigException(BadConfigException.Section.PEER, BadConfigException.Location.PUBLIC_KEY, e)
        }
        try {
            peerBuilder.setEndpoint(InetEndpoint.parse(connectionData.peerEndpoint))
        } catch (e: ParseException) {
            throw BadConfigException(BadConfigException.Section.PEER, BadConfigException.Location.ENDPOINT, e)
        }
        // All traffic goes into the tunnel: the server's DNS addresses are the interface's DNS
        // servers below, not the peer's allowed IPs.
        peerBuilder.addAllowedIp(InetNetwork.parse("0.0.0.0/0"))
        peerBuilder.addAllowedIps(emptyList<InetNetwork>())
        try {
            peerBuilder.setPreSharedKey(Key.fromBase64(connectionData.peerPresharedKey))
        } catch (e: KeyFormatException) {
            throw BadConfigException(BadConfigException.Section.PEER, BadConfigException.Location.PRE_SHARED_KEY, e)
        }
        // The peer gets a keepalive packet every 5 seconds.
        peerBuilder.setPersistentKeepalive(5)
        val peer = peerBuilder.build()

        val interfaceBuilder = Interface.Builder()
        // The address is parsed as stored in the session; a malformed one throws ParseException
        // from InetNetwork.parse without being wrapped.
        interfaceBuilder.addAddress(InetNetwork.parse(connectionData.interfaceAddress))
        try {
            interfaceBuilder.setKeyPair(KeyPair(Key.fromBase64(connectionData.privateKey)))
        } catch (e: KeyFormatException) {
            throw BadConfigException(BadConfigException.Section.INTERFACE, BadConfigException.Location.PRIVATE_KEY, e)
        }
        // Custom DNS replaces the server's DNS list entirely. InetAddress.getByName resolves a
        // host name through a lookup but takes a literal address as is.
        val thirdPartyDns = getThirdPartyDnsServers()
        if (thirdPartyDns != null) {
            interfaceBuilder.addDnsServer(InetAddress.getByName(thirdPartyDns.first))
            interfaceBuilder.addDnsServer(InetAddress.getByName(thirdPartyDns.second))
        } else {
            interfaceBuilder.addDnsServers(connectionData.interfaceDns.map { InetAddress.getByName(it) })
        }
        // Bypass packages are excluded from the tunnel; OpenVPN receives the same list in tags.
        if (vyprPreferences.getBooleanValue(VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON, false)) {
            interfaceBuilder.excludeApplications(perAppRepository.perAppDao.getPackageNamesBySetting(PerApp.Companion.PerAppSetting.BYPASS_VPN))
        }
        // build() rejects a missing private key, and included together with excluded applications.
        val tunnelInterface = interfaceBuilder.build()

        val configBuilder = Config.Builder()
        configBuilder.setInterface(tunnelInterface)
        configBuilder.addPeer(peer)
        val config = configBuilder.build()

        // Stage 6 is the code onMessage records for an AUTH state line. The cancel check right
        // after turns a cancelled attempt into WireGuardUserTerminatedException before any tunnel
        // is touched.
        setOpenVpnState(6)
        if (!isConnectInProgress()) {
            throw WireGuardUserTerminatedException("Connection canceled by user or trigger")
        }

        var tunnelName = server.getVyprHostname()
        Timber.d("WireGuard create tunnel")
        val wireGuard = vpnController.wireGuardBackend()
        val tunnelManager = wireGuard.tunnelManager
        // Without a tunnel manager no tunnel is created, yet the start log below is still written.
        if (tunnelManager != null) {
            // Tunnel names are limited in length and characters
            if (tunnelName.length > 15) {
                // A name over 15 characters is cut to its first 14; a 20-character host name
                // becomes 14 characters.
                tunnelName = tunnelName.substring(0, 14)
            }
            // A name that still fails Tunnel.NAME_PATTERN is replaced by the fixed name; the
            // future fails only if that name fails the pattern too.
            if (!Tunnel.NAME_PATTERN.matcher(tunnelName).matches()) {
                tunnelName = "Vypr-WireGuard"
            }
            val tunnelFuture: CompletionStage<TunnelConfig> = if (!Tunnel.NAME_PATTERN.matcher(tunnelName).matches()) {
                CompletableFuture.failedFuture(IllegalArgumentException("Invalid tunnel name"))
            } else {
                // An existing tunnel of that name gets the new config saved on the tunnel
                // executor, but the future handed on is already complete with that tunnel, so
                // ConnectionCallback does not wait for the save. A new name is created on the
                // executor and then added as a down tunnel.
                val index = tunnelManager.tunnels.indexOfKey(tunnelName)
                val existingTunnel = if (index >= 0) tunnelManager.tunnels[index] as TunnelConfig? else null
                if (existingTunnel != null) {
                    wireGuard.tunnelExecutor.supplyAsync { tunnelManager.saveConfig(existingTunnel as TunnelEntry, config) }
                            .thenApply(GetConfigCallback(existingTunnel))
                    CompletableFuture.completedFuture(existingTunnel)
                } else {
                    val name = tunnelName
                    wireGuard.tunnelExecutor.supplyAsync { tunnelManager.createConfig(name, config) }
                            .thenApply<TunnelConfig> { tunnelConfig -> tunnelManager.addDownTunnel(name, tunnelConfig) }
                }
            }
            // ConnectionCallback is attached to whichever future was chosen and receives either
            // the tunnel or the failure.
            tunnelFuture.whenComplete(ConnectionCallback<TunnelConfig, Throwable>(wireGuard, config))
        }
        connectionLogger.log(WireGuardVpnEvent(server.hostname, "Start tunnel creation"))
    }

    /**
     * Disconnect from remote vpn server.
     */
    fun disconnect() {
        // With active tunnels the WireGuard path runs: stop the state timer, bring the last used
        // tunnel down, then ask the server to drop the session. Otherwise the VPN service helper
        // is stopped.
        if (vpnController.hasActiveTunnels()) {
            connectionLogger.log(WireGuardVpnEvent("", "Disconnect"))
            val wireGuard = vpnController.wireGuardBackend()
            // The connection-state timer is cancelled and cleared under the backend's lock, which
            // the backend object itself provides.
            synchronized(wireGuard) {
                Timber.d("WireGuard stopListeningConnectionState")
                val stateTimer = wireGuard.timer
                stateTimer?.cancel()
                wireGuard.timer = null
            }
            // When lastUsed is null, no state change is requested, and only the tunnel list
            // handler and the server removal run.
            val tunnel = wireGuard.tunnelManager?.lastUsed
            if (tunnel != null) {
                val down = Tunnel.State.DOWN
                val currentState = tunnel.state
                // changeState is called only when the tunnel is not already down.
                if (down != currentState) {
                    tunnel.manager.changeState(tunnel, down)
                } else {
                    CompletableFuture.completedFuture(currentState)
                }
            }
            wireGuard.tunnelManager?.tunnelsFuture?.thenAccept(TunnelsChangedHandler.INSTANCE)

            // The session comes from the local store, the same one getWireGuardConnection writes.
            val connectionData = serversRepository.getWireguardConnection()
            val connectionId = connectionData?.connectionId
            val presharedKey = connectionData?.peerPresharedKey
            Timber.d("WireGuard working. Removing connection with id $connectionId and psk " +
                    if (presharedKey.isNullOrEmpty()) "missing" else "present")
            // The server-side removal needs both a connection id and a preshared key. The stored
            // session is cleared only when the server confirms, and the disconnected event follows.
            if (connectionData != null && !connectionId.isNullOrEmpty() && !presharedKey.isNullOrEmpty()) {
                GlobalScope.launch {
                    DisconnectFromWireGuard1(this@BusinessLogicVpn, connectionData)(this)
                }
            } else {
                // Without complete data no request is made and the disconnected event is raised
                // directly, so the state machine still finishes disconnecting.
                Timber.e(IllegalArgumentException("WireGuard connectionId is empty"))
                onEvent(VpnEvent.OK_STATE_DISCONNECTED, null,
                        DebugMessage(DebugMessage.Message.SUCCESS, "Not enough data for disconnection request"))
            }
        } else {
            vpnController.vpnServiceHelper.stop()
        }
        Thread.sleep(50)
    }

    /**
     * Looked up through the application singleton on every access rather than stored, so it always
     * refers to the analytics object of the current business logic.
     */
    val stateHolder: ConnectionController
        get() = VpnApplication.InstanceHolder.getInstance().businessLogic.analytics

    /**
     * Get the specific disconnect error message.
     *
     * @param lastVpnEvent
     * @return String of the last error message
     */
    fun getDisconnectErrorMessage(lastVpnEvent: Any?): String {
        // A failure after OK_OPENVPN_STATE_AUTH gives the authentication text; null or any other
        // event gives the unknown-error text.
        var vpnErrorMessage = context.getString(R.string.vpn_err_unknown)
        if (lastVpnEvent != null) {
            if (lastVpnEvent == VpnEvent.OK_OPENVPN_STATE_RESOLVE) {
                vpnErrorMessage = context.getString(R.string.vpn_err_while_resolve)
            } else if (lastVpnEvent == VpnEvent.OK_OPENVPN_STATE_AUTH) {
                vpnErrorMessage = context.getString(R.string.vpn_err_while_auth)
            } else if (lastVpnEvent == VpnEvent.OK_OPENVPN_STATE_GET_CONFIG) {
                vpnErrorMessage = context.getString(R.string.vpn_err_while_get_config)
            } else if (lastVpnEvent == VpnEvent.OK_OPENVPN_STATE_ASSIGN_IP) {
                vpnErrorMessage = context.getString(R.string.vpn_err_while_assign_ip)
            }
        }
        return vpnErrorMessage
    }

    /**
     * For Chameleon v2, connect on port within the allowed ranges
     *
     * @param vpnDescriptor
     * @return either a random port from the allowed range sets, or default if no ranges are set
     */
    fun pickPortFromRanges(vpnDescriptor: Server): Int {
        // ports is a JSON array of [first, last] pairs. For "[[1000,1010],[2000,2005]]" one pair
        // is chosen at random, then a port from first to last inclusive, e.g. nextInt(11) + 1000
        // for the first pair. An empty array, bad JSON, a non-array entry or last below first
        // throws, is printed, and ends in the default 15001 to 20000.
        val range = vpnDescriptor.ports
        if (!TextUtils.isEmpty(range)) {
            try {
                val portRangeArray = JSONArray(range)
                val portRange = portRangeArray[Random().nextInt(portRangeArray.length())] as JSONArray
                val first = portRange.getInt(0)
                val last = portRange.getInt(1)
                return Random().nextInt(last - first + 1) + first
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
        return Random().nextInt(5000) + 15001
    }

    fun randomPort(minPort: Int, maxPort: Int): Int {
        // Both bounds are inclusive: min 1000 and max 1002 give nextInt(3) + 1000, so 1000 to
        // 1002. Random.nextInt throws when maxPort is below minPort.
        val port = Random().nextInt((maxPort - minPort) + 1) + minPort
        Timber.d("Getting random port -> %s", port)
        return port
    }

    /**
     * Get the custom dns servers for this connection.
     *
     * @return the primary and secondary dns server, or null if custom servers are not in use.
     */
    fun getThirdPartyDnsServers(): Pair<String, String>? {
        // DNS type 2 selects third-party servers (the default is 1). The pair is returned only
        // when both addresses are set, so one empty entry falls back to the server's DNS in both
        // protocol paths.
        val dnsType = vyprPreferences.getIntValue(VyprPreferences.Key.DNS_TYPE, 1)
        var servers: Pair<String, String>? = null
        if (dnsType == 2) {
            val primary = vyprPreferences.getStringValue(VyprPreferences.Key.DNS_THIRD_PARTY_PRIMARY)
            val secondary = vyprPreferences.getStringValue(VyprPreferences.Key.DNS_THIRD_PARTY_SECONDARY)
            if (primary.isNotEmpty() && secondary.isNotEmpty()) {
                servers = Pair(primary, secondary)
            }
        }
        return servers
    }

    /**
     * Reuses a stored WireGuard session when it is still valid, otherwise registers a new key.
     */
    private suspend fun getWireGuardConnection(server: Server): WireGuardSession {
        // Stage code 7 matches what onMessage records for a GET_CONFIG line.
        setOpenVpnState(7)
        val ip = server.ip
        if (!server.hasWireGuard) {
            throw WireGuardStartStateException("Server doesn't apply WireGuard protocol")
        }
        // The stored session is read before the initializing step is published to the global
        // state.
        val connectionSession = serversRepository.getWireguardConnection()
        globalStateManager.updateVpnConnectionState(null, ConnectionProcessStep.INITIALIZING, null, true)
        // A stored session is handled in one of three ways. Past the age limit it is cleared and a
        // new key is registered. For the same server it is checked with the API and reused on
        // success. For another server it is removed on the server in the background and cleared
        // locally.
        if (connectionSession != null) {
            // Stored sessions expire after ten minutes
            if (System.currentTimeMillis() - connectionSession.createdAtMillis > 600000) {
                serversRepository.clearWireguardConnection()
            } else if (connectionSession.serverHostname == ip) {
                val result = withContext(Dispatchers.IO + exceptionHandler) {
                    networkRepository.wireGuardCheckConnection(connectionSession)
                }
                if (result.isSuccess) return connectionSession
                serversRepository.clearWireguardConnection()
            } else {
                GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                    networkRepository.wireGuardRemoveConnection(connectionSession)
                }
                serversRepository.clearWireguardConnection()
            }
        }
        // Cancellation is checked again before the network registration, so a cancelled attempt
        // does not create a new session.
        if (!isConnectInProgress()) {
            throw WireGuardUserTerminatedException("Connection canceled by user or trigger")
        }

        // Random private key, clamped as required for Curve25519
        val random = SecureRandom()
        val keyBytes = ByteArray(Key.Format.BINARY.length)
        random.nextBytes(keyBytes)
        keyBytes[0] = (keyBytes[0].toInt() and 0xf8).toByte()
        keyBytes[31] = (keyBytes[31].toInt() and 0x7f).toByte()
        keyBytes[31] = (keyBytes[31].toInt() or 0x40).toByte()
        val keyPair = KeyPair(Key.fromBytes(keyBytes))
        val publicKeyStr = keyPair.publicKey.toBase64()
        val privateKeyStr = keyPair.privateKey.toBase64()
        val serverId = ip.split(".").first()
        val hub = server.hub

        // A session is stored and returned only for an OK status with a result. Every other
        // outcome throws WireGuardAuthException, which ConnectFailureHandler turns into
        // ERR_WIREGUARD_AUTHENTICATION.
        val registerKeyResponse = networkRepository.wireGuardRegisterKey(publicKeyStr, serverId, hub, ip)
        val responseData = registerKeyResponse.result
        if (registerKeyResponse.status == ResponseStatus.OK && responseData != null) {
            val newSession = WireGuardSession(responseData, privateKeyStr, ip, hub)
            serversRepository.setWireguardConnection(newSession)
            return newSession
        }
        if (registerKeyResponse.throwable != null) {
            throw WireGuardAuthException("No connection data for open WG Tunnel, " +
                    "status is ${registerKeyResponse.status}" +
                    ", exception: ${registerKeyResponse.throwable?.message}")
        }
        throw WireGuardAuthException("Connection response with out credentials")
    }

    fun isConnectInProgress(): Boolean {
        // Only the three connecting states count; connectToVpn and both WireGuard methods use this
        // to stop when the attempt was cancelled.
        val currentState = globalStateManager.connectionState.value.state
        return currentState == ConnectionState.MANUAL_CONNECTING ||
                currentState == ConnectionState.RECONNECT_CONNECTING ||
                currentState == ConnectionState.TRIGGER_CONNECTING
    }

    /**
     * Sends the mixpanel event for an ended connection to a public server.
     */
    fun sendDisconnectEvent(terminationReason: String, debugMessage: String?) {
        // Nothing is sent when no server was ever set or the server is not public.
        val serverDescriptor = server ?: return
        if (!serverDescriptor.isPublicServer()) return

        // Whole seconds since disconnectTime, at least 1: a disconnect 2500 ms ago gives 2, and
        // one 400 ms ago gives 0, raised to 1.
        var duration = (Date().time - disconnectTime) / 1000
        if (duration < 1) duration = 1

        // The protocol label comes from the last-connection preference (default 2, labelled
        // OpenVPN-256) combined with the current server's Chameleon version.
        val connectionProtocol = vyprPreferences.getInt(VyprPreferences.Key.PROTOCOL_LAST_CONNECTION.keyName, 2)

        val eventBuilder = MixpanelEvent.Builder("Connection Ended")
        eventBuilder.put("termination reason", terminationReason)
        eventBuilder.put("debug message", debugMessage)
        eventBuilder.put("time to disconnect", duration.toString())
        eventBuilder.put("server hostname", serverDescriptor.domain)
        val chameleonVersion = serverDescriptor.chameleonVersion
        eventBuilder.put("protocol", when (connectionProtocol) {
            1 -> if (chameleonVersion == 2) "Chameleon:v2" else "Chameleon"
            5 -> "WireGuard"
            else -> "OpenVPN-256"
        })
        eventBuilder.put("server IP", serverDescriptor.ip)
        eventBuilder.putBoolean("fastest server",
                vyprPreferences.getBoolean(VyprPreferences.Key.IS_FASTEST_SERVER_SELECTED.keyName, true))
        eventBuilder.putInt("port", port)
        eventBuilder.put("download throughput", downloadThroughput.toString())
        eventBuilder.put("upload throughput", uploadThroughput.toString())

        val event = MixpanelEvent(eventBuilder)
        mixpanelHelper.mixpanelManager.trackSafely(event)
    }

    /**
     * Sends Mixpanel event reporting successful or unsuccessful connection.
     *
     * @param result is the result of the connection attempt.
     */
    fun trackConnectionResult(result: MixpanelHelper.ConnectionResult, msg: DebugMessage?) {
        // The protocol is the mtu field of the notification data the controller holds, i.e. the
        // protocol code connectToVpn stored there; without a notification, the preference's
        // protocol type is used.
        val connectionSettings = vpnController.vpnServiceHelper.notification
        val settingsProtocol = connectionSettings?.mtu ?: -1
        val connectionProtocol = if (settingsProtocol == -1) vyprPreferences.getProtocolType() else settingsProtocol

        val resources = context.resources
        // Same TV test and device codes as in connectToVpn.
        val isTvDevice = ((resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) ||
                (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        resources.configuration.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH)
        val deviceType = if (isTvDevice) "aaf" else "aae"

        mixpanelHelper.sendConnectionStartedEvent(openVpnMixpanelLogger, connectStartTime, msg,
                connectionProtocol, port, result, deviceType)
    }

    /**
     * record current time
     */
    fun recordDisconnectTime() {
        disconnectTime = Date().time
    }

    /**
     * Sets the VPN state.
     *
     * @param state is the integer code for the current state.
     */
    fun setOpenVpnState(state: Int) {
        openVpnMixpanelLogger.setState(state)
    }

    fun startKillSwitch(killSwitch: Boolean) {
        // The stored current-DNS set is cleared before either mode starts, and the same empty set
        // is handed to establishVpn.
        val domains = emptySet<String>()
        vyprPreferences.putStringSet(VyprPreferences.Key.CURRENT_DNS.keyName, domains)

        if (killSwitch) {
            Timber.d("Connect Kill Switch")

            val helper = vpnController.vpnServiceHelper
            // The local interface is established only when the VPN service is not active and the
            // local service is bound.
            if (!helper.isVpnServiceActive() && helper.waitForLocalService()) {
                helper.localVpnServiceOperator.establishVpn(domains, LocalVpnServiceOperator.Feature.KILL_SWITCH)
            }
        } else {
            Timber.d("Connect LocalVPN for Content Blocker")

            val helper = vpnController.vpnServiceHelper
            if (!helper.isVpnServiceActive() && helper.waitForLocalService()) {
                val operator = helper.localVpnServiceOperator
                operator.establishVpn(domains, LocalVpnServiceOperator.Feature.CONTENT_BLOCKER)
                // The traffic threads are built only when the interface was established. TunPump
                // shares packetQueue with PacketSenderThread and secondPacketQueue with
                // PacketRelayThread, and shares bufferQueue with the relay, reader and receiver
                // threads. selector is shared by PacketSenderThread and BufferReceiverThread,
                // secondSelector by PacketRelayThread and BufferReaderThread; all threads are kept
                // in LocalVpnServiceOperator's shared fields.
                if (operator.tunInterface != null) {
                    try {
                        val selector = Selector.open()
                        val secondSelector = Selector.open()
                        val packetQueue = ConcurrentLinkedQueue<IpPacket>()
                        val secondPacketQueue = ConcurrentLinkedQueue<IpPacket>()
                        val bufferQueue = ConcurrentLinkedQueue<ByteBuffer>()
                        LocalVpnServiceOperator.tcpThread = PacketRelayThread(secondPacketQueue, bufferQueue, secondSelector, operator)
                        LocalVpnServiceOperator.tunReaderThread = BufferReaderThread(bufferQueue, secondSelector)
                        LocalVpnServiceOperator.udpThread = PacketSenderThread(packetQueue, selector, operator)
                        LocalVpnServiceOperator.tunWriterThread = BufferReceiverThread(bufferQueue, selector, operator.packetHandler)
                        LocalVpnServiceOperator.vpnThread = Thread(LocalVpnServiceOperator.TunPumpRunnable(
                                operator.tunInterface!!.fileDescriptor, packetQueue, secondPacketQueue, bufferQueue))
                        // The tun pump starts last, after every thread that consumes its packet
                        // and buffer queues.
                        LocalVpnServiceOperator.tunWriterThread.start()
                        LocalVpnServiceOperator.udpThread.start()
                        LocalVpnServiceOperator.tunReaderThread.start()
                        LocalVpnServiceOperator.tcpThread.start()
                        LocalVpnServiceOperator.vpnThread.start()
                    } catch (e: IOException) {
                        operator.controller.notifyListeners(VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null)
                        Timber.e("IO Error starting Local VPN Service")
                        operator.stop()
                    } catch (e: Exception) {
                        operator.controller.notifyListeners(VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null)
                        Timber.e("Error starting Local VPN Service")
                        operator.stop()
                    }
                }
            }
        }
    }

    fun stopLocalVpn(killSwitch: Boolean) {
        // For the kill switch the status holder is reset before the local service is stopped; the
        // operator is stopped only when the local service is bound.
        if (killSwitch) {
            stateHolder.reset()
        }

        val helper = vpnController.vpnServiceHelper
        if (helper.waitForLocalService()) {
            helper.localVpnServiceOperator.stop()
            Timber.e("Stopped")
        }
    }

    fun joinDaemonMessages(vararg messages: Any?): String {
        // Null and empty entries are skipped and the rest are joined by "; ": ("a", null, "", "b")
        // gives "a; b", and input with nothing usable gives "Unknown daemon message".
        val sb = StringBuilder()
        for (message in messages) {
            if (message != null) {
                val s = message.toString()
                if (!TextUtils.isEmpty(s)) {
                    if (sb.isNotEmpty()) {
                        sb.append("; ")
                    }
                    sb.append(s)
                }
            }
        }
        if (sb.isEmpty()) {
            sb.append("Unknown daemon message")
        }
        return sb.toString()
    }

    /**
     * Tracks throughput and reports a successful connection once traffic arrives after connecting.
     */
    @Synchronized
    fun updateTrafficStats(currentTrafficDown: Long, currentTrafficUp: Long, msg: DebugMessage?) {
        // Speeds use the time since TrafficMonitor's last update, and a zero or negative gap skips
        // the averaging. Each new speed averages the old average with the current rate: an old
        // average of 1000 and 4000 new bytes over 2000 ms give (1000 + 2000) / 2 = 1500 bytes per
        // second.
        val timeDifference = System.currentTimeMillis() - TrafficMonitor.lastUpdateTime

        if (timeDifference > 0) {
            val lastTrafficDown = TrafficMonitor.lastTrafficDown
            val lastTrafficUp = TrafficMonitor.lastTrafficUp
            val averageDownSpeed = TrafficMonitor.averageDownSpeed
            val averageUpSpeed = TrafficMonitor.averageUpSpeed

            val downSpeed = (averageDownSpeed + (currentTrafficDown - lastTrafficDown) * 1000 / timeDifference) / 2
            val upSpeed = (averageUpSpeed + (currentTrafficUp - lastTrafficUp) * 1000 / timeDifference) / 2

            TrafficMonitor.averageUpSpeed = upSpeed
            TrafficMonitor.averageDownSpeed = downSpeed
            TrafficMonitor.INSTANCE.updateTraffic(currentTrafficUp, currentTrafficDown)

            // The maxima persist until onVpnConnected zeroes them for the next connection.
            downloadThroughput = Math.max(downloadThroughput, downSpeed)
            uploadThroughput = Math.max(uploadThroughput, upSpeed)
        }

        Timber.i("### BLVPN Connect registered, currentTrafficDown=$currentTrafficDown TrafficDownWhenConnected=$trafficDownWhenConnected")
        // Success is reported once, on the first count above the baseline; the flag is cleared
        // under this method's lock, the same monitor onEvent holds for the connected event.
        if (awaitingTraffic && currentTrafficDown > trafficDownWhenConnected) {
            awaitingTraffic = false
            stateMachine.sendStateEvent(StateMachine.StateEvent.CONNECTION_SUCCESSFUL, true, msg)
            lastVpnEvent = null
        }
    }

    private fun onVpnConnected(ip: String?) {
        Timber.d("## VPN EVENT ## -> vpnStateConnected, ip = $ip")

        // Reset throughput information
        downloadThroughput = 0
        uploadThroughput = 0

        // Taken from TrafficMonitor's last received count, so only bytes received after connecting
        // count toward success.
        trafficDownWhenConnected = TrafficMonitor.lastTrafficDown

        // Await traffic before considering the connection successful
        awaitingTraffic = true
    }

    private fun checkTrafficChange(msg: DebugMessage?) {
        // The lock covers only launching the coroutine; the check itself runs later in GlobalScope
        // on the default dispatcher.
        synchronized(this) {
            GlobalScope.launch {
                CheckTrafficChange1(this@BusinessLogicVpn, msg ?: DebugMessage(DebugMessage.Message.CONNECTION_ERROR,
                        "No traffic change for five minutes"))(this)
            }
        }
    }

    /**
     * The OpenVPN controller, for the state machine's reconnect on a new random port.
     */
    val openVpnManager: Vpn4xControllerImpl
        get() = vpnController

    /**
     * The address to connect to: each protocol has its own server address, and the general one
     * stands in when that is empty.
     */
    private fun getHostForProtocol(server: Server, proto: Int): String {
        // Chameleon (1) with an empty ipChameleon connects to server.ip; codes other than 1 and 2
        // always use server.ip.
        val host = when (proto) {
            1 -> server.ipChameleon
            2 -> server.ipOpenVpn256
            else -> server.ip
        }
        return if (TextUtils.isEmpty(host)) server.ip else host
    }

    // The connection-session forms UpdateConnectionInfoResult reads the attempt through.

    /** The server this attempt connects to. */
    val currentTarget: Server?
        get() = server

    /**
     * These adapters forward to setOpenVpnState, trackConnectionResult and the status holder
     * without extra logic.
     */
    fun setStatus(status: Int) = setOpenVpnState(status)

    fun reportConnectionResult(result: MixpanelHelper.ConnectionResult, msg: DebugMessage?) = trackConnectionResult(result, msg)

    fun setConnectionStatus(status: Int) {
        stateHolder.updateStatus(status, false)
    }

    /**
     * Starts kill-switch blocking from the state machine; the work runs off the caller's thread.
     */
    fun handleKillSwitchActivated(globalStateManager: GlobalStateManager, stateMachine: StateMachine, fromWizard: Boolean) {
        // Runs in GlobalScope with the class's exception handler on the default dispatcher, so the
        // caller returns before the local VPN is stopped.
        GlobalScope.launch(exceptionHandler) {
            HandleKillSwitchActivated1(this@BusinessLogicVpn, globalStateManager, stateMachine, fromWizard)(this)
        }
    }


    /**
     * Handles the activated kill switch: with VPN permission the permission-granted event is sent
     * to the state machine, otherwise the VPN permission is asked for.
     */
    private  class HandleKillSwitchActivated1(
        private val vpn: BusinessLogicVpn,
        private val manager: GlobalStateManager,
        private val machine: StateMachine,
        private val enabled: Boolean
    ) {
        /**
         * The local VPN is stopped and the state is set to pending kill-switch permission before
         * the permission check. The granted event is sent on the main thread; otherwise the flag
         * is passed on to the permission request.
         */
        suspend operator fun invoke(scope: CoroutineScope)  {
            vpn.stopLocalVpn(false)
            manager.setVpnConnectionState(ConnectionState.PERMISSION_PENDING_KS, false)
            if (vpn.hasVpnPermission()) {
                scope.launch(Dispatchers.Main) {
                    machine.sendStateEvent(StateMachine.StateEvent.MANUAL_PERMISSION_GRANTED, false, null)
                }
            } else {
                vpn.stateHolder.requestVpnPermission(enabled)
            }
        }

    }

    private  class CheckTrafficChange1(
        private val vpn: BusinessLogicVpn,
        private val message: DebugMessage) {


        suspend operator fun invoke(scope: CoroutineScope) {


            // Only a connected state is checked; in any other state the task does nothing.
            if (vpn.globalStateManager.connectionState.value.state == ConnectionState.CONNECTED) {


                val currentTime = System.currentTimeMillis()
                val trafficChangeDelta = currentTime - TrafficMonitor.lastChangeTime
                // Equal times mean the latest update brought new traffic. The stored WireGuard
                // session's creation time is then moved to that moment, so the age limit in
                // getWireGuardConnection counts from the last traffic rather than from
                // registration.
                if (TrafficMonitor.lastChangeTime == TrafficMonitor.lastUpdateTime) {
                    with(vpn.serversRepository) {
                        getWireguardConnection()?.apply {
                            createdAtMillis = TrafficMonitor.lastChangeTime
                            setWireguardConnection(this)
                        }
                    }

                }
                // From 294000 to 300000 ms without change, up to six seconds before the limit,
                // each check pings the API server.
                if (trafficChangeDelta in 294000L..300000L) {
                    // close to the no-traffic timeout: ping the current API server
                    with(vpn.networkRepository) {
                        pingCurrentApiServer()
                    }
                }
                Timber.d(
                    "TrafficUpdate. trafficChangeDelta is " + trafficChangeDelta

                )
                // Past 300000 ms, five minutes, the connection is reported lost with the message
                // that checkTrafficChange supplied.
                if (trafficChangeDelta > 300000) {
                    // too much time passed with no traffic
                    vpn.stateMachine.updateStateForEvent(
                        StateMachine.StateEvent.CONNECTION_LOST,
                        null,
                        null,
                        true,
                        message
                    )
                }
            }
        }

    }

    private class DisconnectFromWireGuard1(
        private val vpn: BusinessLogicVpn,
        private val request: WireGuardSession) {

        /**
         * The stored session is cleared only when the server confirms removal. The log line is
         * written whatever the response, and the disconnected event follows outside the handler's
         * context.
         */
        suspend operator fun invoke(scope: CoroutineScope) {
            withContext(vpn.exceptionHandler) {
                val response = with(vpn.networkRepository) {
                    wireGuardRemoveConnection(request)
                }
                if (response.isSuccess) {
                    with(vpn.serversRepository) {
                        clearWireguardConnection()
                    }
                }

                vpn.connectionLogger.log(
                    WireGuardVpnEvent("", "ConnectionId removed from server")
                )
            }
            vpn.onEvent(
                VpnControllerEventListener.VpnEvent.OK_STATE_DISCONNECTED,
                null,
                DebugMessage(DebugMessage.Message.SUCCESS, "The API call to WireGuard disconnect finished")
            )
        }

    }
    /**
     * Installed under CoroutineExceptionHandler's key by connectToVpn, so uncaught exceptions of
     * the connect coroutine reach handleException.
     */
    private class ConnectFailureHandler(
        key: CoroutineContext.Key<*>,
        private val vpn: BusinessLogicVpn,
        private val server: Server
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // WireGuard app exceptions are first logged with the server name. When handling
            // applies, a start-state error sets stage -1 and reports the unsupported-protocol
            // event, a user cancel reports the disconnect-while-connecting event, and any other
            // non-authentication error is logged and followed by disconnect. Authentication
            // errors, and every error when handling does not apply, report
            // ERR_WIREGUARD_AUTHENTICATION.
            val shouldHandleFailure = vpn.vpnController.isControllerActive() ||
                    vpn.vpnController.businessLogic.wgConnectionMutex != null
            // If exception is one of WireGuardExceptions
            if (exception is WireGuardException) {
                with(vpn.connectionLogger) {
                    log(WireGuardVpnEvent(server.name, "Connect failure", exception.message))
                }

            }

            if (shouldHandleFailure && exception !is WireGuardAuthException) {

                when (exception) {
                    is WireGuardStartStateException -> {
                        vpn.setOpenVpnState(-1)
                        vpn.onEvent(
                            VpnControllerEventListener.VpnEvent.ERR_SERVER_DOES_NOT_SUPPORT_PROTOCOL,
                            null,
                            DebugMessage(
                                DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                                "Exception when connection started, message is " + exception.message
                            )
                        )
                    }
                    is WireGuardUserTerminatedException ->
                        vpn.onEvent(
                            VpnControllerEventListener.VpnEvent.ERR_DISCONNECT_WHILE_CONNECT,
                            null,
                            DebugMessage(
                                DebugMessage.Message.USER_TERMINATED,
                                "Exception when connection started, message is " + exception.message
                            )
                        )
                    else -> {
                        Timber.e(exception)
                        vpn.disconnect()
                    }
                }
            } else {

                vpn.onEvent(
                    VpnControllerEventListener.VpnEvent.ERR_WIREGUARD_AUTHENTICATION,
                    null,
                    DebugMessage(DebugMessage.Message.AUTH_FAILURE, "Exception when connection started, message is " + exception.message)
                )
            }
        }


    }
    /**
     * Creates the unlocked mutex for WireGuard connections.
     */
    private object  WgConnectionMutex2: ()-> Mutex{
        /**
         * lazy calls this only once, so each BusinessLogicVpn holds a single mutex for its
         * lifetime.
         */
        override operator fun invoke()=  Mutex()

    }

}
