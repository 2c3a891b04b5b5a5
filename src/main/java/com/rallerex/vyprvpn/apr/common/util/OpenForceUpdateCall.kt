/*
 * Enqueues a single UpdatesListWorker run through WorkManager, as a (Context) -> Unit action.
 */
package com.rallerex.vyprvpn.apr.common.util

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.rallerex.vyprvpn.apr.common.workers.UpdatesListWorker
import java.util.concurrent.TimeUnit

object OpenForceUpdateCall : (Context) -> Unit {

    override fun invoke(context: Context) {
        // Failed runs retry with exponential backoff from a 10 second base. The simple class name
        // tag lets callers find the work by tag.
        val request = OneTimeWorkRequest.Builder(UpdatesListWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                .addTag(UpdatesListWorker::class.java.simpleName)
                .build()

        // The work is unique, keyed by the worker's full class name. REPLACE cancels any pending
        // or running copy before this one is queued, so repeated calls leave at most one.
        WorkManager
                .getInstance(context)
                .beginUniqueWork(
                        UpdatesListWorker::class.java.name, ExistingWorkPolicy.REPLACE,
                        listOf(request)
                )
                .enqueue()
    }
}
