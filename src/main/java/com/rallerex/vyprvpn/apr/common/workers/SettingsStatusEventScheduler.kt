/*
 * Schedules the daily SettingsStatusWorker run as unique periodic work, named after the worker's
 * class.
 */
package com.rallerex.vyprvpn.apr.common.workers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

fun scheduleSettingsStatusEvent(context: Context) {
    // A run waits until there is a network connection and the battery is not low.
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .setRequiresBatteryNotLow(true)
        .build()
    // The period is 24 hours with a 12 hour flex, so each run falls within the last 12 hours of
    // its period. The first run waits at least 60 minutes. Retries back off linearly in 15 minute
    // steps.
    val builder = PeriodicWorkRequestBuilder<SettingsStatusWorker>(24, TimeUnit.HOURS, 12, TimeUnit.HOURS)
        .addTag(SettingsStatusWorker::class.java.name)
        .setInitialDelay(60, TimeUnit.MINUTES)
        .setConstraints(constraints)
        .setBackoffCriteria(BackoffPolicy.LINEAR, 15, TimeUnit.MINUTES)

    // KEEP leaves an existing schedule untouched, so calling this on every start does not reset
    // its timing.
    WorkManager
        .getInstance(context).enqueueUniquePeriodicWork(
            SettingsStatusWorker::class.java.name,
            ExistingPeriodicWorkPolicy.KEEP,
            builder.build()
        )
}
