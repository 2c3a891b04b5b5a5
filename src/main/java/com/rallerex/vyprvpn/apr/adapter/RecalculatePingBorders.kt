/*
 * Recomputes the adapter's medianPing and p90Ping borders from a sorted copy of the pingByIp
 * values. For an empty map the indexing throws, so the error is logged and the previous borders
 * are kept.
 */
package com.rallerex.vyprvpn.apr.adapter

import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlin.math.max
import kotlin.math.min

fun ServerAdapter.recalculatePingBorders(adapter: ServerAdapter = this) {
    try {
        val pingCollection = adapter.pingByIp.values.toMutableList()
        pingCollection.sort()
        val pings = pingCollection as ArrayList
        val fPingsSize = pings.size.toDouble()
        // Median and 90th percentile of the known pings, kept within 300..1000 ms
        adapter.medianPing = min(max(pings[(fPingsSize * 0.5).toInt()], 300), 1000)
        adapter.p90Ping = max(min(pings[(fPingsSize * 0.9).toInt()], 1000), 300)
    } catch (ex: Exception) {
        Timber.e(ex)
    }
}
