/*
 * Collects analytics events in an in-memory log and posts them one by one, as JSON encoded with
 * Base64Encoder, through NetworkRepository. Callers go through track or trackSafely into
 * enqueueEvent, which drops the event when the opt-in preference is off; otherwise it appends the
 * event and either holds it back for throttling or calls flushEvents. A flush runs on a background
 * coroutine under a mutex and sends each unsent entry in its own async, with the shared default
 * properties plus language, subscriber and IP properties read at send time. It then removes
 * entries marked sent, so entries whose request threw an IOException stay for the next flush.
 */
package com.rallerex.vyprvpn.mixpanel

import android.os.Build
import android.text.TextUtils
import app.analytics.Base64Encoder
import app.analytics.MixpanelEvent
import app.analytics.MixpanelProperty
import app.analytics.TrackedEvent
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import kotlinx.coroutines.Dispatchers

/**
 * Queues analytics events and sends them to Mixpanel in the background.
 */
class MixpanelManager(
    val preferences: VyprPreferences,
    private val networkRepository: NetworkRepository,
    private val exceptionHandler: CoroutineExceptionHandler
) {
    /**
     * Shared by caller threads in enqueueEvent and by IO threads during a flush, hence the
     * synchronized wrapper; an entry stays here until a flush marks it sent.
     */
    private val eventLog: MutableList<TrackedEvent> = Collections.synchronizedList(mutableListOf())

    /**
     * Lets only one flush run at a time; a flush requested meanwhile waits and then sees the log
     * after the earlier one has removed its sent entries.
     */
    private val flushEventsMutex by lazy {
        Mutex()
    }

    /**
     * Formats to "4.2.0(11319)".
     */
    private val appVersion: String = String.format("%s(%d)", "4.2.0", 11319)
    private val osVersion: String = android.os.Build.VERSION.RELEASE ?: "UNKNOWN"

    /**
     * Built on first use inside a flush, and shared by all later sends; each send copies it into a
     * new list before adding its own properties.
     */
    private val defaultProperties: MutableList<MixpanelProperty> by lazy {
        mutableListOf<MixpanelProperty>().apply {
            val key = VyprPreferences.Key.MIXPANEL_DISTINCT_ID

            // An empty stored value counts as missing too: a random UUID is generated and saved,
            // so later launches reuse the same distinct_id.
            var distinctId = preferences.getString(key.keyName, "")
            if (TextUtils.isEmpty(distinctId)) {
                distinctId = UUID.randomUUID().toString()
                preferences.putString(key.keyName, distinctId)
            }
            add(MixpanelProperty("distinct_id", distinctId ?: ""))
            add(MixpanelProperty("token", MIXPANEL_TOKEN))
            add(MixpanelProperty("\$app_version", appVersion))
            add(MixpanelProperty("\$app_version_string", appVersion))
            add(MixpanelProperty("\$app_release", 11319.toString()))
            add(MixpanelProperty("\$app_build_number", 11319.toString()))
            add(MixpanelProperty("\$os_version", osVersion))
            add(MixpanelProperty("\$os", "Android"))
        }
    }

    /**
     * Locks on the manager instance, so the append and the throttling check in enqueueEvent2
     * happen as one step relative to other enqueue calls.
     */
    @Synchronized
    fun enqueueEvent(
        event: MixpanelEvent
    ) {
        // The preference defaults to true, so events are dropped only after it is explicitly set
        // false; dropped events are not stored.
        if (preferences.getBoolean(VyprPreferences.Key.IMPROVE_VYPRVPN.keyName, true)) {
            enqueueEvent2(event)
        }
    }

    private fun enqueueEvent2(
        event: MixpanelEvent
    ) {
        // The size check counts this new event, and first() cannot fail because the log is
        // non-empty here. Example: with 9 older entries, the oldest stamped 5000 ms before this
        // one, size is 10 and the gap is at most 20000 ms, so the event waits; if the oldest were
        // 25000 ms older, a flush starts.
        eventLog.add(TrackedEvent(event))

        // A full log whose oldest event is still recent holds the new event back.
        if (MIXPANEL_ENABLE_EVENTS_THROTTLING
            && eventLog.size >= MIXPANEL_MAX_EVENTS_PER_BATCH
            && (event.timestamp - eventLog.first().event.timestamp <= MIXPANEL_BACK_BUFFER_DELAY_MS)
        ) {
            timber.log.Timber.d("Queuing the mixpanel event %s. Will send it later for throttling.", event.name)
        } else {
            flushEvents()
        }
    }

    /**
     * Enqueues the event, logging any failure instead of throwing it.
     */
    fun track(event: MixpanelEvent) = trackSafely(event)

    /**
     * Only errors raised while enqueuing reach this catch; the flush runs in a launched coroutine,
     * so its failures go to exceptionHandler instead.
     */
    fun trackSafely(event: MixpanelEvent) {
        try {
            enqueueEvent(event)
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * Sends every unsent event in parallel and drops the sent ones from the log.
     */
    fun flushEvents() {
        // Returns at once; the work runs on the IO dispatcher outside any lifecycle scope.
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            flushEventsMutex.withLock {

                val asyncs = mutableListOf<Deferred<Unit>>()
                // Indexed loop, as events may be added while the flush runs.
                val eventCount = eventLog.size
                for (index in 0 until eventCount) {
                    // Removals happen only under the mutex and enqueue only appends, so indices
                    // below the snapshot size stay valid through the loop.
                    val trackedEvent = eventLog[index]
                    if (!trackedEvent.sent) {
                        // Each child async runs on the IO dispatcher, so the blocking execute
                        // calls below proceed in parallel.
                        asyncs.add(async {
                            val event = trackedEvent.event

                            timber.log.Timber.d("Sending mixpanel event: %s", event.toString())

                            // Settings and IP are read when the event is sent, not when it was
                            // enqueued.
                            val settings = preferences.getSettings()
                            val accountLevelDisplay: String? = settings?.vpn?.accountLevelDisplay
                            val realIpAddress =
                                preferences.getString2(VyprPreferences.Key.LAST_RESOLVED_USER_PHYSICAL_IP)

                            val mixpanelProperties = ArrayList<MixpanelProperty>(defaultProperties)

                            // Only the language code is matched. For example "de" gives "German",
                            // and any unlisted code such as "ru" reports "English".
                            mixpanelProperties.add(
                                MixpanelProperty(
                                    "App Language", when (Locale.getDefault().language) {
                                        "ar" -> "Arabic"
                                        "de" -> "German"
                                        "es" -> "Spanish"
                                        "fr" -> "French"
                                        "it" -> "Italian"
                                        "ja" -> "Japanese"
                                        "ko" -> "Korean"
                                        "nl" -> "Dutch"
                                        "pt" -> "Portuguese"
                                        "tr" -> "Turkish"
                                        "zh" -> "Chinese"
                                        else -> "English"
                                    }
                                )
                            )

                            // Subscriber status is added only when the account level is non-null
                            // and non-empty.
                            if (!accountLevelDisplay.isNullOrEmpty()) {
                                mixpanelProperties.add(
                                    MixpanelProperty(
                                        SUBSCRIBER_STATUS_PROPERTY_NAME, accountLevelDisplay
                                    )
                                )
                            }

                            if (realIpAddress.isNotEmpty()) {
                                mixpanelProperties.add(MixpanelProperty("ip", realIpAddress))
                            }

                            val jsonArrayWith1object: CharArray? = Base64Encoder(
                                event, mixpanelProperties
                            ).run {
                                var eventJson: String? = null
                                try {
                                    val eventObject = JSONObject().apply {
                                        put("event", event.name)

                                        val eventProperties = JSONObject()
                                        // Each name/value is put into one JSONObject, and put
                                        // replaces an existing key, so a later entry with the same
                                        // name overrides an earlier one.
                                        event.properties?.let { properties.addAll(it) }

                                        for (property in properties) {
                                            eventProperties.put(property.name, property.value)
                                        }
                                        put("properties", eventProperties)
                                    }

                                    val eventJsonArray = JSONArray().apply {
                                        put(eventObject)
                                    }

                                    // The payload is this single object's string; the array
                                    // wrapping it is used only for the debug log.
                                    eventJson = eventObject.toString()
                                    timber.log.Timber.d(
                                        "Prepared mixpanel event: %s", eventJsonArray.toString()
                                    )
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                                // Stays null when a JSONException was caught, which leaves the run
                                // block returning null.
                                eventJson?.let {
                                    val eventBytes = it.toByteArray()
                                    Base64Encoder.encode(eventBytes, eventBytes.size)
                                }
                            }

                            // An event that could not be serialized fails the whole flush.
                            val base64Event = String(jsonArrayWith1object!!)

                            // Any HTTP response, whatever its code, leaves the event marked sent;
                            // only an IOException leaves it unsent for a later flush.
                            var isSent = true
                            try {
                                // execute() blocks this IO thread until the response arrives or
                                // the request fails.
                                val response: Response<ResponseBody> = networkRepository
                                    .createApiServiceFromBuilder(
                                        dataApi = true,
                                        appNet = true,
                                        stringConverter = false
                                    )
                                    .sendMixpanelEvent(
                                        base64Event, 1
                                    ).execute()

                                timber.log.Timber.d(
                                    "Mixpanel event '%s' API call response: %d",
                                    event.name, response.code()
                                )
                            } catch (e: IOException) {
                                timber.log.Timber.d(
                                    "Mixpanel event '%s' API call failed: %s",
                                    event.name, e.message
                                )
                                isSent = false
                            }
                            // Written from the child async and read by the removal step after
                            // awaitAll returns.
                            trackedEvent.sent = isSent
                        })
                    }
                }

                // Removal waits for every send to finish; if any child throws, the removal step is
                // skipped, but entries already flagged sent are skipped by later flushes and
                // dropped at the end of the next flush that completes.
                asyncs.awaitAll()

                // The synchronized wrapper locks on the list itself. Holding that lock keeps an
                // enqueue's add from interleaving with the multi-step predicate removal.
                synchronized(eventLog) {
                    eventLog.removeAll { it.sent }
                }
            }
        }
    }

    companion object {
        /**
         * Sent with every event as the "token" default property.
         */
        private const val MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN"
        /**
         * With throttling on, an event arriving while at least 10 entries are logged and the
         * oldest is at most 20 seconds older waits for a later flush.
         */
        private const val MIXPANEL_ENABLE_EVENTS_THROTTLING: Boolean = true
        private const val MIXPANEL_MAX_EVENTS_PER_BATCH: Int = 10
        private const val MIXPANEL_BACK_BUFFER_DELAY_MS: Long = 20 * 1000L
        /**
         * Added only when the settings carry an account level.
         */
        private const val SUBSCRIBER_STATUS_PROPERTY_NAME = "Subscriber Status"
    }
}
