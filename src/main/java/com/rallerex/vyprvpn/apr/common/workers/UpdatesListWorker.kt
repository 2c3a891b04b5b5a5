/*
 * Runs as a WorkManager coroutine job that fetches the versions file only while a network is
 * connected. A missing connection yields retry, so WorkManager schedules another attempt. A thrown
 * error or null response yields failure. Only a stored result yields success.
 */
package com.rallerex.vyprvpn.apr.common.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.repository.api.getVersionsFile
import com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.google.gson.Gson

/**
 * Retrieves the versions file from the server and stores it in the preferences.
 */
class UpdatesListWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    private val vyprPreferences = VpnApplication.instance.vyprPreferences
    private val networkRepository = VpnApplication.instance.networkRepository
    override suspend fun doWork(): Result {

        timber.log.Timber.d("ForceUpdate: has started")

        // Being offline is treated as temporary, so it returns retry rather than failure.
        if (NetworkConnectivity.isNetworkConnected(applicationContext)) {

            try {
                val versionsFile = networkRepository.getApi(false).getVersionsFile()
                // A null response is turned into an exception so the catch below reports failure
                // instead of success.
                versionsFile?.let { vyprPreferences.putString(VyprPreferences.Key.VERSIONS_FILE, Gson().toJson(it)) }
                    ?: throw NullPointerException()

            } catch (exception: Exception) {
                timber.log.Timber.e(exception)
                return Result.failure()
            }
        } else {
            return Result.retry()
        }

        return Result.success()
    }

}
