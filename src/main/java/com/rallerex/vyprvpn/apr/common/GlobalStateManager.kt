package com.rallerex.vyprvpn.apr.common

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.common.Resource
import app.common.event.CompoundConnectionState
import app.common.event.ForceUpdateEvent
import app.common.event.NetworkState
import app.common.livedata.NonNullLiveData
import app.common.livedata.ResourceLiveData
import app.connection.ConnectionController
import app.vpn.config.VpnConfig
import com.rallerex.vyprvpn.apr.common.states.ConnectionProcessStep
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.states.ConnectionSubState
import com.rallerex.vyprvpn.apr.troubleshoot.TroubleshootState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class GlobalStateManager : VpnConfig {
    @JvmField
    var isRunning = false
    /**
     * Read and written across threads without holding the lock.
     */
    @Volatile
    @JvmField
    var isConnecting = false

    @JvmField
    val connectionState: NonNullLiveData<CompoundConnectionState> = NonNullLiveData(DEFAULT_STATE)

    @JvmField
    val events = MutableLiveData<NetworkState>()

    var lastChangeTime: Long? = null

    @JvmField
    var isPending: Boolean = false

    val messages = MutableLiveData<Any>()

    @JvmField
    val toggleEvents = ResourceLiveData<Boolean>()

    val troubleshootState = MutableLiveData<TroubleshootState>(TroubleshootState.NONE)

    val connectionInfo = MutableLiveData(ForceUpdateEvent(false, 0L, 2))

    init {
        Timber.d("Initializing global state manager")
    }

    /**
     * Passes a null state and sub-state, so only the step changes; if the current state is a
     * working connection state, the call is ignored.
     */
    override fun setAuthenticating() {
        updateVpnConnectionState(
            newState = null,
            connectionStep = ConnectionProcessStep.AUTHENTICATING,
            connectionSubState = null,
            fromNotification = true
        )
    }

    val connectionStateType: ConnectionState
        get() = connectionState.value.connectionState

    fun isTroubleshooting(): Boolean {
            val state = troubleshootState.value
            return state == TroubleshootState.START || state == TroubleshootState.IN_PROGRESS
        }

    fun postMessage(message: Resource<String>) {
        messages.postValue(message)
    }

    fun setTroubleshootState(state: TroubleshootState) {
        // Setting value directly on the main thread takes effect at once. postValue is applied
        // later, and if several posts arrive before the main thread runs, only the last is kept.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            troubleshootState.value = state
        } else {
            troubleshootState.postValue(state)
        }
    }

    fun setVpnConnectionState(
        new_state: ConnectionState,
        from_notification: Boolean,
        subState: ConnectionSubState = ConnectionSubState.NONE
    ) {
        synchronized(this) {
            Timber.d("CONSTATE: Setting new connection state: $new_state")

            // LiveData.value may only be set on the main thread. From any other thread the caller
            // blocks until the main thread has applied the new state, so the state is visible when
            // this returns.
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                connectionState.value =
                    CompoundConnectionState(new_state, subState, from_notification)
            } else {
                // Waits until the main thread has applied the new state
                runBlocking {
                    GlobalScope.launch(Dispatchers.Main) {
                        connectionState.value =
                            CompoundConnectionState(new_state, subState, from_notification)
                    }.join()
                }
            }
        }
    }

    /**
     * Tries to modify connection state ([newState]) and a sub-step of connection process ([connectionStep]).
     *
     * If **[newState] is null** then leaves the same state; in that case, if the actual state is one of
     * the working connection states, the update is skipped unless [forceUpdate] is true.
     *
     * @see [ConnectionState]
     */
    fun updateVpnConnectionState(
        newState: ConnectionState? = null,
        connectionStep: ConnectionProcessStep? = null,
        connectionSubState: ConnectionSubState? = ConnectionSubState.NONE,
        fromNotification: Boolean = true,
        forceUpdate: Boolean = false
    ) {
        fun indexState(
            forceUpdate: Boolean,
            newState: ConnectionState?,
            connectionSubState: ConnectionSubState?,
            newStep: ConnectionProcessStep?,
            fromNotification: Boolean
        ) {
            val lastState = connectionState.value

            fun isWorkingState(connectionState: ConnectionState?): Boolean {
                return connectionState in ConnectionController.CONNECTION_STATES
            }

            // With no new state and a working connection state in place, the update is dropped
            // unless forceUpdate is set. This keeps step-only updates from disturbing a live
            // connection.
            val currentState =
                if (forceUpdate.not() && newState == null && isWorkingState(
                        lastState.connectionState
                    )
                ) {
                    return
                } else {
                    newState ?: lastState.connectionState
                }
            // A null sub-state or step keeps the previous one. The last flag is true whenever
            // newState differs from the last state, including when newState is null.
            val state = CompoundConnectionState(
                currentState,
                connectionSubState ?: lastState.subState,
                fromNotification,
                newStep ?: lastState.connectionStep,
                (newState != lastState.connectionState)
            )

            // An identical composed state is not set again, so observers are not notified twice.
            if (state == connectionState.value) {
                return
            }
            Timber.d(
                "SUBSTATE: Setting newState in main thread: state=%s, step=%s, subState=%s",
                state.connectionState.toString(),
                state.connectionStep.toString(),
                state.subState.toString()
            )
            connectionState.value = state
        }

        synchronized(this) {
            Timber.d(
                "SUBSTATE: Setting substate in main thread: state=%s, step=%s, subState=%s",
                null.toString(),
                connectionStep.toString(),
                connectionSubState.toString()
            )
            // Off the main thread this only schedules the update and returns at once. indexState
            // then runs later on the main thread, outside this lock, and compares against whatever
            // the state is at that time.
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                indexState(
                    forceUpdate,
                    newState,
                    connectionSubState,
                    connectionStep,
                    fromNotification
                )
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    indexState(
                        forceUpdate,
                        newState,
                        connectionSubState,
                        connectionStep,
                        fromNotification
                    )
                }
            }
        }
    }

    companion object {
        val DEFAULT_STATE = CompoundConnectionState(
            ConnectionState.DISCONNECTED,
            ConnectionSubState.NONE,
            false
        )
    }

    // The forms the engine and the screens use for the members above.

    /**
     * Set after a connection succeeds; while set, a finished disconnect does not re-arm the kill
     * switch or content blocking.
     */
    @Volatile
    var blockingSuppressed = false

    /**
     * A new connect may start only from a settled state, not while connecting or disconnecting.
     */
    fun isStateManagerReady(): Boolean = connectionState.value.connectionState in ConnectionController.CONNECTION_STATES

    fun isConnected(): Boolean = connectionState.value.connectionState.let {
        it == ConnectionState.CONNECTED || it == ConnectionState.TRIGGER_CONNECTED
    }

    fun updateConnectionState(state: ConnectionState, fromNotification: Boolean) =
        setVpnConnectionState(state, fromNotification)

    /**
     * Changes only the step (and the state or sub-state when given); isReconnectTimeChanged
     * forces the update through so the screens see the new reconnect time.
     */
    fun updateProcessState(
        newState: ConnectionState? = null,
        processStep: ConnectionProcessStep? = null,
        subState: ConnectionSubState? = null,
        fromNotification: Boolean = true,
        isReconnectTimeChanged: Boolean = false
    ) = updateVpnConnectionState(newState, processStep, subState, fromNotification, isReconnectTimeChanged)

    fun updateTroubleshootState(state: TroubleshootState) = setTroubleshootState(state)

    fun postMtuResult(result: Resource<String>) = postMessage(result)
}
