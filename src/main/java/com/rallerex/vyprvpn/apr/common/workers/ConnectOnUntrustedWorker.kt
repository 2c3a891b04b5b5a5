/*
 * Background worker that acts only while the connection state is DISCONNECTED. It checks whether
 * ConnectOnUntrustedWifiService is running and, if it is not, calls that service's controller on
 * the main thread. Each path that returns gives success, so WorkManager has no failed result to
 * retry. The state manager is read once, from the application singleton, when the worker is built.
 */
package com.rallerex.vyprvpn.apr.common.workers

import android.app.ActivityManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.service.ConnectOnUntrustedWifiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ConnectOnUntrustedWorker(
    val context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    private val stateManager = VpnApplication.instance.globalStateManager

    override suspend fun doWork(): Result {
        Timber.d("ConnectOnUntrustedWorker started")
        // Any state other than DISCONNECTED ends the work at once with success. The service check
        // and the controller call happen only when disconnected.
        if (stateManager.connectionState.value.connectionState != ConnectionState.DISCONNECTED) {
            Timber.d("Status is not disconnected, ${stateManager.connectionState.value.connectionState}")
            return Result.success()
        }

        // A null ActivityManager leaves serviceRunning false, so the controller is still called
        // below.
        val appManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        var serviceRunning = false

        appManager?.run {
            val targetName = ConnectOnUntrustedWifiService::class.java.name
            // Int.MAX_VALUE puts no cap on the list. Services are matched by fully qualified class
            // name, and the loop stops at the first match.
            for (serviceInfo in getRunningServices(Int.MAX_VALUE)) {
                if (targetName == serviceInfo.service.className) {
                    Timber.d("is running")
                    serviceRunning = true
                    break
                }
            }
            if (!serviceRunning) {
                Timber.d("doesn't running")
            }
        }

        if (serviceRunning) {
            Timber.d("ConnectOnUntrustedWifiService is running")
        } else {
            Timber.d("ConnectOnUntrustedWifiService startOrStopListeningForNetworkChange")
            // CoroutineWorker runs doWork on Dispatchers.Default by default, so the controller
            // call is moved to the main thread explicitly. The worker waits for it before
            // returning.
            withContext(Dispatchers.Main) {
                ConnectOnUntrustedWifiService.cuwController.startOrStop(context, false)
            }
        }
        return Result.success()
    }
}
