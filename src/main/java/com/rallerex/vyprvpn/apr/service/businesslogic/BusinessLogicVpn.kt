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

class BusinessLogicVpn {

    /**
     * Handles the activated kill switch: with VPN permission the permission-granted event is sent
     * to the state machine, otherwise the kill switch flag is stored.
     */
    private  class HandleKillSwitchActivated1(
        private val vpn: BusinessLogicVpn,
        private val manager: GlobalStateManager,
        private val machine: StateMachine,
        private val enabled: Boolean
    ) {
        suspend operator fun invoke(scope: CoroutineScope)  {
            // The local VPN feature is stopped before the state becomes PERMISSION_PENDING_KS.
            vpn.stopLocalVpnFeature(false)
            manager.setVpnConnectionState(ConnectionState.PERMISSION_PENDING_KS, false)
            if (vpn.hasVpnPermission()) {
                // The state event is sent on the main dispatcher, not in the caller's context.
                scope.launch(Dispatchers.Main) {
                    machine.sendStateEvent(StateMachine.StateEvent.MANUAL_PERMISSION_GRANTED, false, null)
                }
            } else {
                vpn.stateHolder.setKillSwitchEnabled(enabled)
            }
        }

    }

    private  class CheckTrafficChange1(
        private val vpn: BusinessLogicVpn,
        private val message: DebugMessage) {


        suspend operator fun invoke(scope: CoroutineScope) {


            // Traffic is checked only while connected. In any other state this call does nothing.
            if (vpn.globalStateManager.connectionState.value.state == ConnectionState.CONNECTED) {


                val currentTime = System.currentTimeMillis()
                val trafficChangeDelta = currentTime - TrafficMonitor.lastChangeTime
                // When the last change time equals the last update time, the stored WireGuard
                // connection's createdAtMillis is set to that time and written back. Nothing is
                // stored if no connection is saved.
                if (TrafficMonitor.lastChangeTime == TrafficMonitor.lastUpdateTime) {
                    with(vpn.serversRepository) {
                        getWireguardConnection()?.apply {
                            createdAtMillis = TrafficMonitor.lastChangeTime
                            setWireguardConnection(this)
                        }
                    }

                }
                // Pings only within the last six seconds before the five-minute limit, 294000 to
                // 300000 ms. A ping there can produce traffic before the limit at line 84 is
                // reached.
                if (trafficChangeDelta in 294000L..300000L) {
                    // close to the no-traffic timeout: ping the current API server
                    with(vpn.networkRepository) {
                        pingCurrentApiServer()
                    }
                }
                Timber.d(
                    "TrafficUpdate. trafficChangeDelta is " + trafficChangeDelta

                )
                // More than 300000 ms (five minutes) since the last traffic change counts as a
                // lost connection. The state machine gets CONNECTION_LOST with the given debug
                // message.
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

        suspend operator fun invoke(scope: CoroutineScope) {
            withContext(vpn.exceptionHandler) {
                val response = with(vpn.networkRepository) {
                    wireGuardRemoveConnection(request)
                }
                // The stored connection is cleared only when the server reports success.
                if (response.isSuccess) {
                    with(vpn.serversRepository) {
                        clearWireguardConnection()
                    }
                }

                vpn.connectionLogger.log(
                    WireGuardVpnEvent("", "ConnectionId removed from server")
                )
            }
            // Sent after the context block, so a completed call reports disconnected even when
            // removal was not successful.
            vpn.onEvent(
                VpnControllerEventListener.VpnEvent.OK_STATE_DISCONNECTED,
                null,
                DebugMessage(DebugMessage.Message.SUCCESS, "The API call to WireGuard disconnect finished")
            )
        }

    }
    private class ConnectFailureHandler(
        key: CoroutineContext.Key<*>,
        private val vpn: BusinessLogicVpn,
        private val server: Server
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Computed before the type checks. A non-null mutex counts as an attempt in progress
            // even if the controller is inactive.
            val shouldHandleFailure = vpn.vpnController.isControllerActive() ||
                    vpn.vpnController.businessLogic.wgConnectionMutex != null
            // If exception is one of WireGuardExceptions
            if (exception is WireGuardException) {
                // WireGuard exceptions are logged with the server name whether or not they are
                // handled below.
                with(vpn.connectionLogger) {
                    log(WireGuardVpnEvent(server.name, "Connect failure", exception.message))
                }

            }

            // Only non-auth exceptions reach the when, and only while a failure should be handled.
            // All other cases end in ERR_WIREGUARD_AUTHENTICATION.
            if (shouldHandleFailure && exception !is WireGuardAuthException) {

                when (exception) {
                    is WireGuardStartStateException -> {
                        // The state is set to -1 before the unsupported-protocol event is sent.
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
         * Each call returns a new mutex, so callers share a lock only by sharing the instance.
         */
        override operator fun invoke()=  Mutex()

    }

}
