package com.rallerex.vyprvpn.apr.common.log

import app.database.dao.ConnectionEventDao
import app.database.dao.OpenVpnEventDao
import app.database.dao.WireGuardEventDao
import app.database.model.ConnectionEvent
import app.database.model.OpenVpnEvent
import app.database.model.WireGuardVpnEvent
import openvpn.log.OpenVpnLogEvent
import openvpn.log.OpenVpnLogListener
import app.vpn.marker.Marker
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ConnectionLogger(
    private val connectionEventDao: ConnectionEventDao,
    private val openVpnEventDao: OpenVpnEventDao,
    private val wireGuardVpnEventDao: WireGuardEventDao,
    private val vyprPreferences: VyprPreferences
) : OpenVpnLogListener, Marker {

    companion object {
        private const val CONNECTION_STATE_TAG_NAME = "Connection state"
        private const val CONNECT_FAILURE_TAG_NAME = "Connect failure"
        private const val LOG_ON_TAG_NAME = "Log on"
        private const val CONNECTIVITY_CHANGE_TAG_NAME = "Connectivity change"
    }

    /**
     * Both the preference read and the insert run inside the coroutine. true is passed as the
     * default, so events are stored unless the setting is turned off.
     */
    fun log(connectionEvent: ConnectionEvent) {
        GlobalScope.launch {
            if (vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_LOGGING.key, true)) {
                connectionEventDao.insert(connectionEvent)
            }
        }
    }

    /**
     * The timestamp is taken when this is called, not when the insert runs.
     */
    fun logConnectionState(connectionState: String?) =
        log(ConnectionEvent(System.currentTimeMillis(), CONNECTION_STATE_TAG_NAME, state = connectionState))

    fun logConnectFailure(cause: String?, reason: String?, message: String?, duration: Long) =
        log(
            ConnectionEvent(
                System.currentTimeMillis(),
                CONNECT_FAILURE_TAG_NAME,
                cause = cause,
                duration = duration,
                reason = reason,
                message = message
            )
        )

    // The forms the callers use.
    fun logEvent(connectionEvent: ConnectionEvent) = log(connectionEvent)

    fun logSysEvent(connectionEvent: ConnectionEvent) = log(connectionEvent)

    fun logEvent(cause: String?, reason: String?, message: String?, duration: Long) =
        logConnectFailure(cause, reason, message, duration)

    fun logConnectivityChange(network: String?) =
        log(ConnectionEvent(System.currentTimeMillis(), CONNECTIVITY_CHANGE_TAG_NAME, state = network))

    /** Whether connection events are being written, as the connection-log setting says. */
    fun isLogged(): Boolean = vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_LOGGING.key, true)

    fun logLogOn(user: String) =
        log(ConnectionEvent(System.currentTimeMillis(), LOG_ON_TAG_NAME, user = user))

    /**
     * Unlike log(ConnectionEvent), the preference is read on the calling thread here; only the
     * insert is deferred.
     */
    override fun onLogEvent(logEvent: OpenVpnLogEvent) {
        if (vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_LOGGING.key, true)) {
            GlobalScope.launch {
                openVpnEventDao.insert(
                    OpenVpnEvent(
                        logEvent.time,
                        logEvent.outputType,
                        logEvent.message,
                        logEvent.errorCode
                    )
                )
            }
        }
    }

    override fun log(wireGuardVpnEvent: WireGuardVpnEvent) {
        if (vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_LOGGING.key, true)) {
            // Long.MIN_VALUE marks an unset time. It is filled in on the caller's thread before
            // the async insert, so the stored time is when log was called. The caller's event
            // object is changed in place.
            if (wireGuardVpnEvent.time == Long.MIN_VALUE) {
                wireGuardVpnEvent.time = System.currentTimeMillis()
            }
            GlobalScope.launch {
                wireGuardVpnEventDao.insert(wireGuardVpnEvent)
            }
        }
    }

    /** The stored connection events, for the log attached to a bug report. */
    val connectionEvents: List<ConnectionEvent> get() = connectionEventDao.connectionEvents

    /** The stored OpenVPN log lines, for the log attached to a bug report. */
    val openVpnEvents: List<OpenVpnEvent> get() = openVpnEventDao.openVpnEvents

    /** The stored WireGuard events, for the log attached to a bug report. */
    val wireGuardEvents: List<WireGuardVpnEvent> get() = wireGuardVpnEventDao.all
}
