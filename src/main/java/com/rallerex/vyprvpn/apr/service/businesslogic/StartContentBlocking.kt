package com.rallerex.vyprvpn.apr.service.businesslogic

import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun BusinessLogic.startContentBlocking(businessLogic: BusinessLogic, globalStateManager: GlobalStateManager) {
    coroutineScope {
        // With the kill switch off, the local VPN starts as the content blocker with its DNS filter.
        val publicWifi = VpnApplication.getInstance().vyprPreferences.isKillSwitchTurnedOn()
        businessLogic.businessLogicVpn.startKillSwitch(publicWifi)

        // coroutineScope returns only after this state change has run.
        launch(Dispatchers.Default) {
            globalStateManager.setVpnConnectionState(ConnectionState.CB_ACTIVE, false)
        }
    }
}
