package com.rallerex.vyprvpn.apr.ui.protocol

import app.ui.protocol.ProtocolViewModel
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import shared.util.base.core.ext.isVpnConnected
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The view model's protocol change, kept beside its screen: a server without the protocol gets the
 * conflict modal, a change while connected asks to reconnect, otherwise the protocol is stored.
 */
    fun ProtocolViewModel.changeProtocol(protocol: Int) {
        // Runs off the main thread (the server is read from the database); any exception is passed to exceptionHandler.
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            val vpnApplication = getApplication<VpnApplication>()
            val connected = vpnApplication.globalStateManager.isVpnConnected()

            // With the fastest server selected there is no server, so the support check below is
            // skipped.
            val server = if (!preferences.isFastestServerSelected())
                serversRepository.getCurrentServer()
            else null

            // Written as == false so that a null server counts as supporting the protocol.
            if (server?.supportsProtocol(protocol) == false) {
                modalEvents.postValue(ModalHelper.ModalEvent(
                    ModalHelper.MODAL.PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED,
                    Calendar.getInstance().timeInMillis)
                )
            } else if (connected && protocol != preferences.getProtocolType()) {
                // The modal carries the new protocol; the preference is not written in this
                // branch.
                modalEvents.postValue(ModalHelper.ModalEvent(ModalHelper.MODAL.RECONNECT,
                    Calendar.getInstance().timeInMillis,
                    protocol)
                )
            } else {
                preferences.setInt(VyprPreferences.Key.PROTOCOL.keyName, protocol)
            }
        }
    }
