/*
 * Forwards the event, error flag and debug message of a finished disconnection unchanged to
 * stateMachine.sendStateEvent.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import com.rallerex.vyprvpn.mixpanel.DebugMessage

internal suspend fun BusinessLogic.finishDisconnection(stateMachine: StateMachine, event: StateMachine.StateEvent, disconnectError: Boolean, mpEvent: DebugMessage) {
    stateMachine.sendStateEvent(event, disconnectError, mpEvent)
}
