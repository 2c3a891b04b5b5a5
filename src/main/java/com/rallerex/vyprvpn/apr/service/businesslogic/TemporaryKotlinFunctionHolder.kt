package com.rallerex.vyprvpn.apr.service.businesslogic

import android.content.Context
import app.database.dao.WifiNetworkDao
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.ConnectionCause
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/*
 * The forms in which the state machine, NetworkTestService and the contact screen call the
 * BusinessLogic extension functions of this package: no receiver, callers that are not suspending.
 */

private val businessLogic: BusinessLogic
    get() = VpnApplication.InstanceHolder.getInstance().businessLogic

/**
 * Picks what to connect to and starts it, unless the connect attempt has ended meanwhile: the
 * current troubleshooting task's protocol while a troubleshooting run goes on, else the saved
 * protocol, on the current server.
 */
fun connectIfNeeded(businessLogic: BusinessLogic, vyprPreferences: VyprPreferences, serversRepository: ServersRepository) {
    val vpn = businessLogic.businessLogicVpn
    if (!vpn.isConnectInProgress()) return
    // with the fastest server selected, the connect goes to the server that answers pings soonest
    if (vyprPreferences.isFastestServerSelected()) serversRepository.getFastestServer(vyprPreferences.getProtocolType())
        ?.let { vyprPreferences.putString(VyprPreferences.Key.CURRENT_VPN_SERVER, it.hostname) }
    val server = serversRepository.getCurrentServer() ?: return
    val task = businessLogic.analytics.connectionListener?.currentTask
    val protocol = if (businessLogic.stateMachine.globalStateManager.isTroubleshooting() && task != null) task else vyprPreferences.getProtocolType()
    vpn.connectToVpn(server, protocol)
}

internal fun startContentBlocking(globalStateManager: GlobalStateManager, businessLogic: BusinessLogic) {
    GlobalScope.launch { businessLogic.startContentBlocking(businessLogic, globalStateManager) }
}

internal fun handleConnectionFailedAuth(accountManager: AccountManager, vyprPreferences: VyprPreferences, globalStateManager: GlobalStateManager, stateMachine: StateMachine) {
    GlobalScope.launch { businessLogic.handleConnectionFailedAuth(accountManager, vyprPreferences, globalStateManager, stateMachine) }
}

internal fun logDisconnect(vyprPreferences: VyprPreferences, serversRepository: ServersRepository, cause: ConnectionCause, timeStamp: Long) {
    GlobalScope.launch { businessLogic.logDisconnect(serversRepository, vyprPreferences, cause, timeStamp) }
}

internal fun sendTroubleshootingMixpanelEvent(vyprPreferences: VyprPreferences, serversRepository: ServersRepository, succeeded: Boolean) {
    // it reads the current server from the database, which the main thread may not do
    GlobalScope.launch { businessLogic.sendTroubleshootingMixpanelEvent(serversRepository, vyprPreferences, succeeded) }
}

/** previousNetwork is null on the first network the app sees. */
fun processWifiNetwork(wifiDao: WifiNetworkDao, vyprPreferences: VyprPreferences, ssid: String, context: Context, previousNetwork: String?) {
    GlobalScope.launch { businessLogic.processWifiNetwork(vyprPreferences, wifiDao, ssid, context, previousNetwork.orEmpty()) }
}
