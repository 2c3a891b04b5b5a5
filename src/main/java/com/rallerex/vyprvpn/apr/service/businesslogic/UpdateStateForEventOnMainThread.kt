package com.rallerex.vyprvpn.apr.service.businesslogic

import com.rallerex.vyprvpn.mixpanel.DebugMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Passes [event] to [StateMachine.updateStateForEvent] from a coroutine instead of calling it directly.
 *
 * @param event the event that just happened
 * @param reconnect passed on to [StateMachine.updateStateForEvent]
 * @param error debug message passed on with the event
 */
fun StateMachine.updateStateForEventOnMainThread(
        event: StateMachine.StateEvent,
        reconnect: Boolean,
        error: DebugMessage? = null
) = GlobalScope.launch(Dispatchers.Main) { updateStateForEvent(event, reconnect, error) }
