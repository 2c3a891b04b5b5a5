/*
 * After a connection fails authentication, logs in again with the stored email and decrypted
 * password, then picks the next step from the ordinal of the current connection state.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.AppConstants
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

internal suspend fun BusinessLogic.handleConnectionFailedAuth(accountManager: AccountManager, vyprPreferences: VyprPreferences, globalStateManager: GlobalStateManager, stateMachine: StateMachine) {
    val nextState = ConnectionState.DISCONNECTED

    val email = vyprPreferences.getStringWithDefault(VyprPreferences.Key.EMAIL, "")
    val password = vyprPreferences.readDecryptedPassword(false)

    accountManager.loginAsync(email, password, false, true, false)

    val settings = vyprPreferences.getSettings()

    // branches on the ordinal of the current connection sub state
    when (globalStateManager.connectionState.value.state.ordinal) {
        // Ordinal 3 schedules a backoff trigger autoconnect. Ordinal 2 schedules a backoff
        // reconnect, unless the settings carry a customer action; in that case the state becomes
        // DISCONNECTED and auto reconnect is switched off. Every other ordinal goes straight to
        // DISCONNECTED.
        3 -> stateMachine.scheduleAutoconnect(AppConstants.AutoconnectEvent.BACKOFF_TRIGGER_EVENT)
        2 -> {
            if (settings != null && settings.hasCustomerAction) {
                globalStateManager.setVpnConnectionState(nextState, true)
                // disable auto reconnect
                VpnApplication.getInstance().vyprPreferences.setBoolean(VyprPreferences.Key.AUTO_RECONNECT_TURNED_ON.keyName, false)
            } else {
                stateMachine.scheduleAutoconnect(AppConstants.AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
            }
        }
        1 -> globalStateManager.setVpnConnectionState(nextState, true)
        else -> globalStateManager.setVpnConnectionState(nextState, true)
    }
}
