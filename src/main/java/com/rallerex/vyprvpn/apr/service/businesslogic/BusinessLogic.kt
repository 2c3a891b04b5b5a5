/*
 * Runs as a background thread that is started when the object is built, and holds the app's VPN
 * collaborators under the several names other code reads them by. Its main job is refreshing
 * connection info. updateConnectionInfo retries the network repository up to three times on an IO
 * coroutine and passes the outcome to updateConnectionInfoResult. refreshWanIp and
 * asyncLogConnected hand their work to small helper classes launched in GlobalScope. None of these
 * methods wait for their coroutines.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response
import timber.log.Timber
import app.connection.ConnectionController
import app.connection.TrafficMonitor
import java.io.IOException

class BusinessLogic(
    val context: Context,
    val preferences: VyprPreferences,
    val serversRepository: ServersRepository,
    val connectionLogger: ConnectionLogger,
    @JvmField
    val mixpanelHelper: MixpanelHelper,
    val businessLogicVpn: BusinessLogicVpn,
    val analytics: ConnectionController,
    @JvmField
    val stateMachine: StateMachine,
    val networkRepository: NetworkRepository
) : HandlerThread("BusinessLogic") {

    init {
        // Starting here means the thread is already running when any caller gets the instance, and
        // before the property initializers declared further down have run.
        start()
    }

    /**
     * Returns at once after launching one IO coroutine per call, so overlapping calls run separate
     * retry loops at the same time.
     */
    fun updateConnectionInfo(firstCall: Boolean) {
        GlobalScope.launch(Dispatchers.IO) { // launch a new coroutine in background
            val maxTries = 3
            var requestCounter = 1
            // Holds the last response across tries, and stays null if every try threw IOException.
            var response: Response<ConnectionInfo>? = null
            // TODO FUTURE: convert to error-wrapped response pattern instead of doing this in service
            while (requestCounter <= maxTries) {
                try {
                    response = networkRepository.fetchConnectionInfo(!firstCall)
                    val server: Server? = businessLogicVpn.server

                    val returnedConnectionInfo = response.body()
                    // A try succeeds only with an HTTP success, a body and a non-null site, so a
                    // 200 whose site is null still counts as a failed try.
                    if (response.isSuccessful && returnedConnectionInfo != null && !returnedConnectionInfo.isSiteNull()) {
                        Timber.d(
                            "NullSiteInvestigation: connection info call succeeded after %d try",
                            requestCounter
                        )
                        updateConnectionInfoResult(response, firstCall, requestCounter)
                        return@launch
                    } else {
                        Timber.d(
                            "NullSiteInvestigation: call to connection info failed, call number %s",
                            requestCounter
                        )
                        // The failure event is sent only for HTTP-successful responses on a first
                        // call, tagged with the try number and the server's domain if one is set.
                        if (response.isSuccessful && firstCall) {
                            mixpanelHelper.sendConnectionInfoCallFailureEvent(
                                null,
                                server?.domain,
                                requestCounter,
                                TrafficMonitor.baseTrafficUp
                            )
                        }
                    }

                    // The 500 ms pause follows only failures that did not throw. After an
                    // IOException the next try starts at once.
                    delay(500)
                } catch (e: IOException) {
                    // TODO FUTURE: handle this better, by wrapping in error-handled response object
                    e.printStackTrace()
                    Timber.d(
                        "NullSiteInvestigation: Error occurred while trying to call connection info API: %s",
                        e.message
                    )
                }
                requestCounter++
            }
            // Reached only when no try succeeded, with the last response (or null) and a count of
            // 3. For example, three IOExceptions give null and 3, while a success on try 2 returns
            // early with a count of 2.
            updateConnectionInfoResult(response, firstCall, maxTries)
        }
    }

    override fun start() {
        super.start()

        Handler(looper)
    }

    // The forms the rest of the app uses for the members above.

    @JvmField
    val connectionController: ConnectionController = analytics

    /** The engine, under the name the widget reads it by. */
    @JvmField
    val connectionManager: BusinessLogicVpn = businessLogicVpn

    val vyprPreferences: VyprPreferences
        get() = preferences

    fun refreshConnectionInfo(firstCall: Boolean) = updateConnectionInfo(firstCall)

    fun refreshWanIp() {
        // No dispatcher is given, so the helper runs on Dispatchers.Default and this call returns
        // before it finishes.
        GlobalScope.launch { BusinessLogicRefreshWanIp(this@BusinessLogic).invoke() }
    }

    fun asyncLogConnected(internalWanIpCall: Boolean) {
        GlobalScope.launch { BusinessLogicAsyncLogConnected(this@BusinessLogic, internalWanIpCall).invoke() }
    }

    fun startAppMonitor(userManualDisconnect: Boolean) = analytics.startAppMonitor(userManualDisconnect)

    /** Where the DNS filter lives, for the blocking prompt's answer. */
    val dnsComponents: BusinessLogicVpn
        get() = businessLogicVpn
}
