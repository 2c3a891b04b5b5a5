/*
 * Builds Mixpanel analytics events and hands each one to MixpanelManager.trackSafely. The
 * short-connection failure report runs in a GlobalScope coroutine so it can read the current
 * server from ServersRepository without blocking the caller. It writes the literal text "null" for
 * any missing hostname. The login report is built and tracked on the calling thread and has no
 * properties. The constructor properties are public, so extension functions in this package, such
 * as the connection-started event, can use them.
 */
package com.rallerex.vyprvpn.mixpanel

import android.os.SystemClock
import app.analytics.MixpanelEvent
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class MixpanelHelper(
    val serversRepository: ServersRepository,
    val preferences: VyprPreferences,
    val mixpanelManager: MixpanelManager
) {

    fun sendConnectionInfoCallFailureEvent(
        apiHostname: String?,
        serverHostname: String?,
        attempt: Int,
        startTime: Long
    ) {
        // The coroutine is not tied to any lifecycle, so the event can be sent after the caller
        // has moved on, and the caller gets no result back.
        GlobalScope.launch {
            val server = serversRepository.getCurrentServer()
            Timber.d(
                "NullSiteInvestigation: sending mixpanel event for short connection. api site %s, memory %s, try: %d",
                apiHostname, serverHostname, attempt
            )
            val builder = MixpanelEvent.Builder("Short Connection")
            // A null apiHostname is reported as "site is null". Any non-null value is reported as
            // a failed connection info API call.
            builder.put("failure reason", if (apiHostname == null) "site is null" else "error in connection info api call")
            val storedHostname = server?.domain ?: "null"
            builder.put("stored hostname", storedHostname)
            builder.put("api hostname", apiHostname ?: "null")
            builder.put("server hostname", serverHostname ?: "null")
            builder.putInt("num attempts", attempt)
            // startTime must come from SystemClock.elapsedRealtime. Integer division truncates, so
            // 4500 ms elapsed is reported as "4".
            val totalTimeSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000
            builder.put("time to failure", totalTimeSeconds.toString())
            val mixpanelEvent = MixpanelEvent(builder)
            mixpanelManager.trackSafely(mixpanelEvent)
        }
    }

    fun sendLoginEvent() {
        val builder = MixpanelEvent.Builder("Login")
        val mixpanelEvent = MixpanelEvent(builder)
        mixpanelManager.trackSafely(mixpanelEvent)
    }

    /**
     * The event's connection result property holds the lowercase label, not the enum name.
     */
    enum class ConnectionResult(val label: String) {
        SUCCEEDED("succeeded"),
        FAILED("failed")
    }
}
