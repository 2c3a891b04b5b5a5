/*
 * Sets up the process-wide application object: it builds the dependency graph, then registers the
 * connectivity receiver, notification channels, LiveData observers and update workers during
 * onCreate. Connection-state changes flow from GlobalStateManager's LiveData through an observer
 * that hands each value to a single-thread dispatcher, where onConnectionStateChanged updates the
 * change timestamp, the success counter and the notification. Static access to the running object
 * goes through the lateinit instance, which onCreate assigns first; its injected fields are usable
 * only after the inject call that follows. onTerminate and onTrimMemory flush analytics;
 * onTerminate also cancels the update workers by tag.
 */
package com.rallerex.vyprvpn.apr

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.RemoteException
import android.os.SystemClock

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import app.database.dao.WifiNetworkDao
import app.database.model.ConnectionEvent
import app.ui.nav.DefaultFragmentCallbacks
import app.ui.nav.EmptyBillingCallbacks
import app.ui.nav.UpdateNotificationObserver
import app.ui.nav.VpnActivityCallbacks
import app.common.event.CompoundConnectionState
import app.di.AppComponent as DaggerAppComponent

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.apr.common.workers.SettingsStatusWorker
import com.rallerex.vyprvpn.apr.common.workers.UpdatesListWorker
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogic
import com.rallerex.vyprvpn.apr.service.notifications.VyprNotificationManager
import com.rallerex.vyprvpn.billing.core.BillingHelper
import com.rallerex.vyprvpn.mixpanel.MixpanelManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository

import dagger.Lazy
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import timber.log.Timber

@Suppress("TooManyFunctions")
class VpnApplication : MultiDexApplication(), HasAndroidInjector,
    androidx.work.Configuration.Provider {

    /**
     * WorkManager starts on first use, which also works where providers come after onCreate. The app's
     * own process runs its work, also where the application info names no process.
     */
    override fun getWorkManagerConfiguration() = androidx.work.Configuration.Builder().setDefaultProcessName(packageName).build()

    companion object {
        // The JvmName renames the property getter so it does not clash on the JVM with the
        // explicit getInstance() below, which would otherwise share the same signature.
        @get:JvmName("instanceProperty")
        lateinit var instance: VpnApplication

        /** The running application, for the Java and Kotlin callers that ask getInstance(). */
        @JvmStatic
        fun getInstance(): VpnApplication = instance

        // One thread means that two close emissions cannot interleave their read-then-write of the
        // success counter or their writes to lastChangeTime.
        private val connectionStateDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        /**
         * Runs on a single-thread dispatcher through GlobalScope, one change at a time and in
         * order. A connected state stamps lastChangeTime
         * with elapsedRealtime, which wall-clock changes do not affect, and adds one to the
         * success count (a missing key counts as 0). Any other state resets the stamp to 0.
         */
        fun onConnectionStateChanged(application: VpnApplication, connectionState: CompoundConnectionState) {
            val renewAttempts = VyprPreferences.Key.SUCCESSFUL_CONNECTION_COUNT
            // TRIGGER_CONNECTED counts the same as CONNECTED. Nothing compares against the
            // previous state, so two CONNECTED emissions in a row add 2 to the count and restamp
            // the time twice.
            if (connectionState.connectionState in listOf(ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED)) {
                application.globalStateManager.lastChangeTime = SystemClock.elapsedRealtime()
                val successes = application.vyprPreferences.getInt(renewAttempts.keyName, 0)
                application.vyprPreferences.putInt(renewAttempts.keyName, successes + 1)
            } else {
                application.globalStateManager.lastChangeTime = 0L
            }
            // Three cases: flag set and account ready updates the notification; account not ready
            // schedules a settings status event whatever the flag says; account ready with the
            // flag clear does nothing.
            val isReady = application.accountManager.isAccountReady
            if (connectionState.updateNotification && isReady) {
                application.notificationManager.updateNotificationState(
                    connectionState.connectionState,
                        NetworkConnectivity.isNetworkConnected(InstanceHolder.getInstance()),
                    connectionState.subState,
                    application.serverRepo
                )
            } else if (isReady.not()) {
                SettingsStatusWorker.scheduleSettingsStatusEvent(application)
            }
        }
    }

    /**
     * Returns the same lateinit instance as the companion, so calling it before onCreate assigns
     * it throws UninitializedPropertyAccessException.
     */
    object InstanceHolder {
        @JvmStatic
        fun getInstance(): VpnApplication {
            return instance
        }

        @Suppress("UNUSED_PARAMETER")
        fun createDefaultFactory(application: VpnApplication): DefaultFragmentCallbacks {
            // A new object is created on each call; nothing is cached.
            return DefaultFragmentCallbacks()
        }
    }

    /* Dependency Injection   */
    @Inject internal lateinit var androidInjector: DispatchingAndroidInjector<Any>
    /**
     * These lateinit fields are filled by appComponent.inject in onCreate; reading any of them
     * earlier throws.
     */
    @Inject lateinit var globalStateManager: GlobalStateManager
    @Inject lateinit var vyprPreferences: VyprPreferences
    @Inject lateinit var accountManager: AccountManager
    @Inject internal lateinit var serverRepo: ServersRepository
    /**
     * Dagger Lazy defers creating the DAO until the first get().
     */
    @Inject internal lateinit var appStateProvider: Lazy<WifiNetworkDao>
    @Inject internal lateinit var connectionLogger: ConnectionLogger
    @Inject internal lateinit var mixpanelManagerHolder: Lazy<MixpanelManager>
    @Inject lateinit var businessLogic: BusinessLogic
    @Inject internal lateinit var networkRepository: NetworkRepository
    /**
     * Each read calls Lazy.get(), which returns the same MixpanelManager after the first creation.
     */
    val mixpanelManager: MixpanelManager
        get() = mixpanelManagerHolder.get()

    /* Dependency Injection   */
    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing here, before onCreate, lets classes from secondary dex files load during
        // onCreate.
        MultiDex.install(this)
    }

    @Suppress("LongMethod")
    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else so that static getInstance callers reached from the rest
        // of onCreate already see this object.
        instance = this

        val appComponent = DaggerAppComponent.builder().application(this).build()
        // Must run before the receiver, preferences and managers below are touched, since they are
        // injected fields.
        appComponent.inject(this)
        registerActivityLifecycleCallbacks(VpnActivityCallbacks(this))
        sendBroadcast(Intent("com.rallerex.vyprvpn.apr.APPWIDGET_RESET"))
        // The receiver is given the shared state manager, server repository and business logic,
        // and it is registered on the application context for connectivity, Wi-Fi state and a
        // custom started action.
        val receiver = NetworkConnectivity.ConnectivityBroadcastReceiver(globalStateManager, serverRepo, businessLogic)
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction("com.rallerex.vyprvpn.aprPWP.started")
        registerReceiver(receiver, filter)
        // The per-app monitor starts only when the stored flag is true; a missing key counts as
        // false.
        if (vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON.keyName, false)) {
            businessLogic.analytics.startAppMonitor(false)
        }

        val appToken = "YOUR_ADJUST_APP_TOKEN"

        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(this, appToken, environment)
        config.setEventBufferingEnabled(true)
        Adjust.onCreate(config)

        // Wall-clock time is used for the log entry, unlike the elapsedRealtime stamp kept in
        // lastChangeTime.
        val startTime = System.currentTimeMillis()
        connectionLogger.logSysEvent(ConnectionEvent(startTime, "Application start"))
        // observeForever has no lifecycle owner, so this observer stays attached for the life of
        // the process; LiveData calls it on the main thread, and the work is moved to
        // connectionStateDispatcher.
        globalStateManager.connectionState.observeForever {
            GlobalScope.launch(connectionStateDispatcher) { onConnectionStateChanged(this@VpnApplication, it) }
        }
        // A missing key counts as true, so the status event is scheduled unless the user has
        // turned the setting off. Reading mixpanelManager here also forces the Lazy holder.
        if (mixpanelManager.preferences.getBoolean(VyprPreferences.Key.IMPROVE_VYPRVPN.keyName, true)) {
            SettingsStatusWorker.scheduleSettingsStatusEvent(this)
        }

        // Setup notification channels
        val manager = notificationManager
        // Notification channels exist only from API 26 on; older versions skip this whole block.
        if (versionAtLeastO()) {
            try {
                manager.createNotificationChannel(
                    this,
                    "connection_status_channel",
                    getString(R.string.channel_name_connection_status),
                    getString(R.string.channel_description_connection_status),
                    NotificationManager.IMPORTANCE_LOW,
                    false
                )
                manager.createNotificationChannel(
                    this,
                    "network_status",
                    getString(R.string.channel_name_network_status),
                    getString(R.string.channel_description_network_status),
                    NotificationManager.IMPORTANCE_LOW,
                    false
                )
                // Remove the old connection status channel
                val systemNotificationManager =
                    manager.context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                // The old channel is deleted only if it is still present, so repeated starts do
                // not act on it again.
                if (systemNotificationManager != null &&
                    systemNotificationManager.getNotificationChannel("connection_status") != null) {
                    systemNotificationManager.deleteNotificationChannel("connection_status")
                }
            } catch (exception: RemoteException) {
                // A RemoteException is logged, and the rest of onCreate still runs.
                Timber.e(exception)
            }
        }

        // Add an observer for the notifications
        globalStateManager.connectionInfo.observeForever(
                UpdateNotificationObserver<Any>(this)
        )

        // Start update worker
        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        // This one-time request has no network constraint; a retry waits 10 s first and the wait
        // grows exponentially.
        val updateListWorker = OneTimeWorkRequest.Builder(UpdatesListWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS)
                .addTag(UpdatesListWorker::class.java.simpleName).build()

        // The unique name is the fully qualified class name and REPLACE is used, so each app start
        // drops any pending one-time run and enqueues a fresh one.
        WorkManager.getInstance(this)
                .beginUniqueWork(UpdatesListWorker::class.java.name, ExistingWorkPolicy.REPLACE, updateListWorker)
                .enqueue()
        // The periodic request below runs every 24 h with a 20 h flex window, so a run may happen
        // in the last 20 hours of each period. It needs a connected network, retries with a linear
        // 15-minute backoff, and is unique under the simple class name, which is separate from the
        // one-time chain's name.
        Timber.d("ForceUpdate: registered for periodic work")
        // start periodic update worker
        val updateListPeriodicWorker = PeriodicWorkRequest.Builder(UpdatesListWorker::class.java, 24, TimeUnit.HOURS, 20, TimeUnit.HOURS)
                .addTag(UpdatesListWorker::class.java.simpleName)
                .setConstraints(constraints).setBackoffCriteria(BackoffPolicy.LINEAR, 15, TimeUnit.MINUTES).build()

        // Use enqueueUniqueWork to make sure only one instance of worker is running at a time
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(UpdatesListWorker::class.java.simpleName, ExistingPeriodicWorkPolicy.REPLACE, updateListPeriodicWorker)

        // Postponed purchases are checked only once the account is ready.
        if (accountManager.isAccountReady) {
            BillingHelper.getGoogleInstance(this, EmptyBillingCallbacks()).checkPostponedPurchases()
        }
    }

    // Run when the emulator shuts down
    override fun onTerminate() {
        mixpanelManager.flushEvents()
        Timber.d("ForceUpdate: works removed")
        // remove pending work
        WorkManager.getInstance(this).cancelAllWorkByTag(UpdatesListWorker::class.java.simpleName)
        Timber.d("VyprLifecycle: onTerminate")
        super.onTerminate()
    }

    /**
     * Runs at every trim level; the cached notification manager is dropped, so the next
     * notificationManager read goes through getInstance again.
     */
    override fun onTrimMemory(level: Int) {
        // Remove notification manager
        VyprNotificationManager.instance = null

        // Flush any unsaved Mixpanel items in the batch
        mixpanelManager.flushEvents()
        Timber.d("VyprLifecycle: onTrimMemory, level is $level")
        super.onTrimMemory(level)
    }

    private fun versionAtLeastO(): Boolean {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    }

    /**
     * Nothing is cached in this class: every read calls VyprNotificationManager.getInstance with
     * the current account manager and preferences.
     */
    val notificationManager: VyprNotificationManager
        get() = VyprNotificationManager.getInstance(this, accountManager, vyprPreferences)
}
