package com.rallerex.vyprvpn.apr.service.businesslogic

import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun BusinessLogic.startContentBlocking(businessLogic: BusinessLogic, globalStateManager: GlobalStateManager) {
    coroutineScope {
        // The public wifi preference is set from the kill switch setting.
        val publicWifi = VpnApplication.getInstance().vyprPreferences.isPublicWifiTurnedOn()
        businessLogic.vyprPreferences.putBoolean(VyprPreferences.Key.PUBLIC_WIFI_TURNED_ON, publicWifi)

        // coroutineScope returns only after this state change has run.
        launch(Dispatchers.Default) {
            globalStateManager.setVpnConnectionState(ConnectionState.CB_ACTIVE, false)
        }
    }
}
