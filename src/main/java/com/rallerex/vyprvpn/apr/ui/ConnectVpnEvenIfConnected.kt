/*
 * Starts a connection from the in-app UI on a background coroutine. If the global state reports
 * DISCONNECTED, it clears isPending and connects. Otherwise it sets isRunning and isPending, then
 * asks for a disconnect.
 */
package com.rallerex.vyprvpn.apr.ui

import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.AppConstants
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun connectVpnEvenIfConnected(viewModel: MainActivityViewModel) {
    GlobalScope.launch {
        val connectType = AppConstants.ConnectType.UI_IN_APP
        with(viewModel) {
            when {
                globalStateManager.connectionStateType == ConnectionState.DISCONNECTED -> {
                    globalStateManager.isPending = false
                    businessLogicUi.connect(connectType)
                }
                else -> {
                    // Both flags are set before disconnect is called, so they are already in place
                    // when the disconnect begins.
                    globalStateManager.isRunning = true
                    globalStateManager.isPending = true
                    businessLogicUi.disconnect(connectType)
                }
            }
        }
    }
}
