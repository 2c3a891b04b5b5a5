/*
 * Shows nothing itself. It ignores the context and only sets the app-wide troubleshoot state to
 * ASK_USER, using the state manager held by VpnApplication.instance.
 */
package com.rallerex.vyprvpn.apr.common.util

import android.content.Context
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.troubleshoot.TroubleshootState

object ShowStartTroubleshootModal : (Context) -> Unit {
    override fun invoke(context: Context) {
        val globalStateManager = VpnApplication.instance.globalStateManager
        globalStateManager.setTroubleshootState(TroubleshootState.ASK_USER)
    }
}
