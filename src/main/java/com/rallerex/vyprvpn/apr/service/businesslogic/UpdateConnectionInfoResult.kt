package com.rallerex.vyprvpn.apr.service.businesslogic

import android.os.Bundle
import android.text.TextUtils
import app.vpn.client.core.service.connection.ConnectionCheckMode
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.states.ConnectionSubState
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import timber.log.Timber
import java.io.IOException
import retrofit2.Response

/**
 * Only the first call reports mismatches or failures and schedules rechecks. Later calls just
 * store preferences and refresh the UI on success, and do nothing on failure.
 */
internal suspend fun BusinessLogic.updateConnectionInfoResult(connectionInfoResponse: Response<ConnectionInfo>?, firstCall: Boolean, tryCount: Int) {
    Timber.d("Updating connection info result. connectionInfoResponse is $connectionInfoResponse")
    val connectionController = VpnApplication.getInstance().businessLogic.connectionController
    var errorBodyString = ""
    if (connectionInfoResponse != null && connectionInfoResponse.isSuccessful) {
        val connectionInfo = connectionInfoResponse.body()
        if (connectionInfo != null) {
            val ipAddress = connectionInfo.ipAddress
            var site = connectionInfo.site
            // A null site becomes empty, so the checks below treat it as missing.
            if (site == null) {
                site = ""
            }
            connectionController.vyprPreferences.setString(VyprPreferences.Key.LAST_RESOLVED_IP.keyName, ipAddress)
            connectionController.vyprPreferences.setString(VyprPreferences.Key.CONNECTED_SERVER_COUNTRY_CODE.keyName, connectionInfo.serverCountryCode)
            // Only an explicit false stores the address as the physical IP. Null does not.
            if (connectionInfo.isConnected == false) {
                connectionController.vyprPreferences.setString(VyprPreferences.Key.LAST_RESOLVED_USER_PHYSICAL_IP.keyName, ipAddress)
                Timber.d("connInfo ip saved, ipAddress = $ipAddress")
            }
            Timber.d("NullSiteInvestigation: saving connection info response values")
            val currentTarget = connectionController.connectionSession.currentTarget
            Timber.d("NullSiteInvestigation: grabbed current target")
            if (currentTarget != null) {
                val hostname = currentTarget.hostname
                val serverLabel = currentTarget.getServerLabel()
                if (!TextUtils.isEmpty(hostname)) {
                    Timber.d("NullSiteInvestigation: hostname in memory is not null")
                    // The literal string "null" is treated the same as a missing site.
                    if (!TextUtils.isEmpty(site) && "null" != site) {
                        if (firstCall) {
                            // A prefix match is required. For example, site "us1" matches hostname
                            // "us1.host". A mismatch is reported and rechecked with the same
                            // tryCount.
                            if (!hostname.startsWith(site)) {
                                Timber.d("NullSiteInvestigation: hostname does not match with what returned by connection info api")
                                connectionController.reportEndpointMismatch(ipAddress, false, serverLabel, site)
                                connectionController.connectionInfoChecker.checkAgain(site, serverLabel, tryCount, ConnectionCheckMode.DEFAULT)
                            } else {
                                Timber.d("NullSiteInvestigation: hostname matched. Successful connection")
                                // Success sets status 10. The failure path below sets 8.
                                connectionController.connectionSession.setStatus(10)
                                connectionController.connectionSession.reportConnectionResult(
                                    MixpanelHelper.ConnectionResult.SUCCEEDED,
                                    DebugMessage(DebugMessage.Message.SUCCESS, null, null, null, null)
                                )
                                val stateMachine = connectionController.stateMachine
                                val connectedState = ConnectionState.CONNECTED
                                VpnApplication.getInstance().businessLogic.connectionController.updateConnectionState(connectedState)
                                // branches on the ordinal of the current connection sub state
                                when (stateMachine.globalStateManager.connectionState.value.subState.ordinal) {
                                    // There is no else branch. Sub states other than 1 to 3 leave
                                    // the global state alone and never call onConnected.
                                    1 -> {
                                        stateMachine.globalStateManager.setVpnConnectionState(connectedState, true)
                                        stateMachine.onConnected()
                                    }
                                    2 -> {
                                        // A reconnect keeps its sub state as RECONNECT_CONNECTED.
                                        // Sub state 3 moves to TRIGGER_CONNECTED instead.
                                        stateMachine.globalStateManager.setVpnConnectionState(connectedState, true, ConnectionSubState.RECONNECT_CONNECTED)
                                        stateMachine.onConnected()
                                    }
                                    3 -> {
                                        stateMachine.globalStateManager.setVpnConnectionState(ConnectionState.TRIGGER_CONNECTED, true)
                                        stateMachine.onConnected()
                                    }
                                }
                                // Per-app settings are applied after the state change, and only
                                // when the feature is on.
                                if (stateMachine.vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON.keyName, false)) {
                                    VpnApplication.getInstance().businessLogic.connectionController.applyPerAppSettings()
                                }
                            }
                        }
                    } else if (firstCall) {
                        // A missing site is reported as "NULL". Unlike the other mismatch paths,
                        // no recheck is scheduled.
                        Timber.d("NullSiteInvestigation: Throwing error to user 1")
                        connectionController.reportEndpointMismatch(ipAddress, false, serverLabel, "NULL")
                        Timber.d("NullSiteInvestigation: site returned by connection call is null")
                    }
                } else {
                    Timber.d("NullSiteInvestigation: hostname is null in memory")
                    if (firstCall) {
                        Timber.d("NullSiteInvestigation: Throwing error to user 2")
                        // An empty hostname is reported with a "NULL" label and rechecked without
                        // a label.
                        connectionController.reportEndpointMismatch(ipAddress, false, "NULL", site)
                        connectionController.connectionInfoChecker.checkAgain(site, null, tryCount, ConnectionCheckMode.DEFAULT)
                    }
                }
            } else if (firstCall) {
                Timber.d("NullSiteInvestigation: server is null in memory")
                connectionController.reportEndpointMismatch(ipAddress, false, "NULL", site)
                connectionController.connectionInfoChecker.checkAgain(site, null, tryCount, ConnectionCheckMode.DEFAULT)
                Timber.d("NullSiteInvestigation: Throwing error to user 3")
            }
        } else {
            Timber.d("NullSiteInvestigation: Connection Info object was returned null")
            if (firstCall) {
                // An empty body is reported with a blank IP and the flag set to true.
                connectionController.reportEndpointMismatch("", true, "NULL", "NULL")
                Timber.d("NullSiteInvestigation: Throwing error to user 4")
            }
        }
        Timber.d("NullSiteInvestigation: updating UI state")
        // This runs for every successful response, whether or not it is the first call.
        connectionController.stateMachine.updateUiState()
    } else if (firstCall) {
        if (connectionInfoResponse != null) {
            try {
                val responseBody = connectionInfoResponse.errorBody()
                // If reading fails, the debug text carries an empty body.
                if (responseBody != null) errorBodyString = responseBody.string()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        val mpBundle = Bundle()
        mpBundle.putString("VpnDisconnectReason", "Connection to info API call failed")
        mpBundle.putString("VpnDaemonMessage", "API result: $errorBodyString")
        connectionController.connectionSession.setStatus(8)
        val nullResponseText = "Connection Info call response is null, firstCall: $firstCall, tryCount: $tryCount"
        // A null response has no HTTP code, so it gets its own text that includes firstCall and
        // tryCount.
        val debugText = if (connectionInfoResponse != null)
            "Connection Info call failed, HTTP code: ${connectionInfoResponse.code()}, Response body: $errorBodyString"
        else nullResponseText
        val failedMessage = DebugMessage.Message.CONNECTION_SELF_REQUEST_FAILED
        connectionController.connectionSession.reportConnectionResult(
            MixpanelHelper.ConnectionResult.FAILED,
            DebugMessage(failedMessage, debugText, "BusinessLogicUi", null, null)
        )
        Timber.d("Connectionself API result: %s", errorBodyString)
        // CONNECTION_LOST is posted only after the failure has been reported.
        connectionController.stateMachine.postStateEvent(
            StateMachine.StateEvent.CONNECTION_LOST, null, mpBundle, true,
            DebugMessage(failedMessage, debugText, null, null, null)
        )
    }
}
