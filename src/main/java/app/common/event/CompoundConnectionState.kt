/*
 * Holds one connection event: the connection state, its sub-state, the current process step,
 * whether the notification should be refreshed, whether the state changed, and when the event was
 * made. Equality and hashing use only the first four of these. So two events that differ only in
 * their change flag or timestamp count as the same.
 */
package app.common.event

import android.os.SystemClock

import com.rallerex.vyprvpn.apr.common.states.ConnectionProcessStep
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.states.ConnectionSubState

class CompoundConnectionState(
    val connectionState: ConnectionState,
    val subState: ConnectionSubState,
    val updateNotification: Boolean,
    val connectionStep: ConnectionProcessStep = ConnectionProcessStep.NONE,
    val connectionStateChanged: Boolean = true,
    val eventTime: Long = SystemClock.elapsedRealtime()
) {
    /**
     * Compares field by field and stops at the first mismatch. An instance of a subclass never
     * equals this one, because the runtime classes must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CompoundConnectionState

        if (connectionState != other.connectionState) return false
        if (subState != other.subState) return false
        if (updateNotification != other.updateNotification) return false
        return connectionStep == other.connectionStep
    }

    /**
     * Folds the same four fields that equals checks, using the usual multiply-by-31 scheme, so
     * equal events always have equal hashes.
     */
    override fun hashCode(): Int {
        var result = connectionState.hashCode()
        result = 31 * result + subState.hashCode()
        result = 31 * result + updateNotification.hashCode()
        result = 31 * result + connectionStep.hashCode()
        return result
    }

    override fun toString(): String {
        return "CompoundConnectionState(connectionState=$connectionState, subState=$subState, updateNotification=$updateNotification, connectionStep=$connectionStep, connectionStateChanged=$connectionStateChanged, eventTime=$eventTime)"
    }

    // The names the connection engine reads these under.
    val state: ConnectionState
        get() = connectionState

    val processStep: ConnectionProcessStep
        get() = connectionStep
}
