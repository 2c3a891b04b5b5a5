/*
 * An Android view model for the main screen that ties login, logout, first-run migration, crash
 * reporting and the app-rating prompt to preferences and the global connection state. Construction
 * runs in a fixed order: it watches the connection state for a deferred logout, starts the app
 * monitor, migrates on the first run, logs a ready account in again, maps login results to error
 * keys, may enable crash reporting, and registers a preference listener that can raise the rating
 * prompt. logout either finishes at once or disconnects and lets that observer finish it, and
 * onCleared unregisters the listener.
 */
package com.rallerex.vyprvpn.apr.ui

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.AppConstants
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import app.common.Resource
import com.rallerex.vyprvpn.apr.common.Status
import app.common.livedata.ResourceLiveData
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.migration.MigrationHelper
import com.rallerex.vyprvpn.apr.service.ConnectOnUntrustedWifiService
import app.database.model.ConnectionEvent
import app.connection.ConnectionController
import app.ui.listeners.OpenVpnLoggerCrashReporter
import com.rallerex.vyprvpn.mixpanel.MixpanelManager
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.beta.Beta
import com.crashlytics.android.core.CrashlyticsCore
import com.crashlytics.android.ndk.CrashlyticsNdk
import io.fabric.sdk.android.Fabric

class MainActivityViewModel(
    application: Application,
    val accountManager: AccountManager,
    @JvmField
    val globalStateManager: GlobalStateManager,
    private val serverRepo: ServersRepository,
    val vyprPreferences: VyprPreferences,
    private val connectionLogger: ConnectionLogger,
    migrationHelper: MigrationHelper,
    val mixpanelManager: MixpanelManager,
    @JvmField
    val businessLogicUi: ConnectionController,
    val baseCoroutineErrorHandler: CoroutineExceptionHandler
) : AndroidViewModel(application)
{
    /**
     * Set by logout while a connection is still up. The connection-state observer in init clears
     * it after finishing the logout once DISCONNECTED arrives.
     */
    var connectPending = false
    /**
     * True while the automatic login started in init waits for its first result, so that result is
     * handled even when accountManager.pending is false.
     */
    private var autoLoginPending = false

    /**
     * Holds an error key such as error_credentials, or null when a login result has nothing to
     * show.
     */
    val errorMessage = MediatorLiveData<String?>()
    /**
     * Set to true after a logout that had to wait for a disconnect, and to false after one done at
     * once.
     */
    val loggedOut = MediatorLiveData<Boolean>()
    val showRatingPrompt = ResourceLiveData<Boolean>()

    /**
     * Lazy, but the same instance is used to register in init and to unregister in onCleared.
     */
    private val ratingFlowListener by lazy {
        OnTrayPreferenceChangeListener { items ->
            val key = VyprPreferences.Key.RATING_REMIND_ME_LATER
            items?.forEach {
                if (it.key() == VyprPreferences.Key.SUCCESSFUL_CONNECTION_COUNT.keyName) {

                    // A missing or non-numeric count is read as 0, which never meets the prompt
                    // rule.
                    val connectCount = it.value()?.toIntOrNull() ?: 0
                    timber.log.Timber.d("Successful connection count == $connectCount")
                    val remindMeLater = vyprPreferences.getBoolean(key, true)
                    // Prompts on the 3rd successful connection, and after that on 15, 27, 39 and
                    // so on (count % 12 == 3) only while remind-me-later is set. For example, 15 %
                    // 12 = 3 prompts only if remind-me-later was chosen. An account must be ready
                    // in every case.
                    if ((connectCount == 3 || (connectCount % 12 == 3 && remindMeLater)) && hasAccount()) {
                        val context = getApplication<Application>()
                        // The primary locale counts as China when its ISO3 country or its language
                        // matches Locale.CHINA. API 24 and newer read locales[0], older versions
                        // read the locale field, and any exception counts as not China.
                        val isInChina = try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                context.resources.configuration.locales[0].isO3Country == Locale.CHINA.isO3Country || context.resources.configuration.locales[0].language == Locale.CHINA.language
                            } else {
                                context.resources.configuration.locale.isO3Country == Locale.CHINA.isO3Country || context.resources.configuration.locale.language == Locale.CHINA.language
                            }
                        } catch (e: Exception) {
                            timber.log.Timber.e(e)
                            false
                        }
                        if (!isInChina) {
                            // Runs on the main thread so value can be set directly. The delay
                            // shows the prompt two seconds later.
                            GlobalScope.launch(Dispatchers.Main) {
                                delay(TimeUnit.SECONDS.toMillis(2))
                                showRatingPrompt.value = true
                            }
                            // Cleared at once, so a prompt after the third connection needs
                            // remind-me-later to be chosen again.
                            vyprPreferences.setBoolean(key, false)
                        }
                    }
                }
            }
        }
    }

    init {
        val key = VyprPreferences.Key.FIRST_3_DOT_O_RUN

        // Completes a logout that logout deferred, but only when connectPending is set and a
        // DISCONNECTED state arrives.
        loggedOut.addSource(globalStateManager.connectionState) {
            if (connectPending && it.connectionState == ConnectionState.DISCONNECTED)
            {
                finishLoggingOut()
                accountManager.deactivate()
                connectPending = false
                loggedOut.value = true
            }
        }

        VpnApplication.instance.businessLogic.analytics.startAppMonitor(false)

        // FIRST_3_DOT_O_RUN defaults to true, so this block runs until the flag is stored as
        // false.
        if (vyprPreferences.getBoolean(key, true))
        {
            migrationHelper.migrate()
            // Written only after migrate returns, so if migrate throws, the block runs again on
            // the next start.
            vyprPreferences.setBoolean(key, false)

            // Delete the old shared preference files on the first run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                vyprPreferences.context.deleteSharedPreferences("VyprUserPrefs")
                vyprPreferences.context.deleteSharedPreferences("VyprUserPrefsPersist")
            } else {
                // Before API 24 there is no deleteSharedPreferences, so the XML files are deleted
                // by path in the shared_prefs folder next to filesDir.
                try {
                    File("${vyprPreferences.context.filesDir.parent}/shared_prefs/VyprUserPrefs.xml").delete()
                    File("${vyprPreferences.context.filesDir.parent}/shared_prefs/VyprUserPrefsPersist.xml").delete()
                } catch (e: IOException) {
                    timber.log.Timber.d("Failed to delete files in shared pref directory")
                    timber.log.Timber.e(e)
                }
            }

            // On API 26 and newer, malicious-site blocking is switched off during the first run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vyprPreferences.setBlockMaliciousSitesTurnedOn(false)
            }

        }

        // A ready account logs in again at start with the stored email and decrypted password.
        // With no stored email nothing is sent, yet autoLoginPending stays true until the next
        // login result.
        if (hasAccount())
        {
            autoLoginPending = true
            vyprPreferences.getString(VyprPreferences.Key.EMAIL.keyName)?.let {
                accountManager.loginAsync(
                    it,
                    vyprPreferences.readDecryptedPassword(false),
                    false,
                    false
                )
            }
        }

        // Maps only results of a user-started login (accountManager.pending) or of the automatic
        // one. The billing, customer-action and fraud cases also need accountManager.pending, so
        // the automatic login alone can only produce error_credentials or null.
        errorMessage.addSource(accountManager.loginResult) { result ->
            if (accountManager.pending || autoLoginPending) {
                // Cleared on the first result, so later results pass only through
                // accountManager.pending.
                autoLoginPending = false
                when (result.status) {
                    Status.ERROR -> {
                        val vyprSettings: Settings? = vyprPreferences.getSettings()
                        errorMessage.value = when {
                            vyprSettings != null && vyprSettings.hasBillingError && accountManager.pending -> "error_billing"
                            vyprSettings != null && vyprSettings.hasCustomerAction && accountManager.pending -> "error_unknown"
                            else -> null
                        }
                    }
                    Status.FAILED -> {
                        errorMessage.value = when {
                            result.message == "login_error" -> "error_credentials"
                            result.message == "fraud_locked" && accountManager.pending -> "error_unknown"
                            else -> null
                        }
                    }
                    else -> errorMessage.value = null
                }
            }
        }

        // Crash reporting is opt-in: CRASH_REPORTING defaults to false, and Fabric starts only
        // when it is on.
        if (vyprPreferences.getBoolean(VyprPreferences.Key.CRASH_REPORTING, false)) {
            val analyticsConfig = CrashlyticsCore(1.0f, OpenVpnLoggerCrashReporter.instance, null, false)
            val coreConfig = Answers()
            val kitConfig = Beta()
            val fabric = Crashlytics(coreConfig, kitConfig, analyticsConfig)
            Fabric.with(application, fabric, CrashlyticsNdk())
        }

        // Registered last, so the rating rule reacts only to preference changes made after setup.
        vyprPreferences.registerOnTrayPreferenceChangeListener(ratingFlowListener)
    }

    override fun onCleared() {
        // Unregisters the same lazy instance, so the preference store no longer calls into this
        // view model after it is cleared.
        vyprPreferences.unregisterOnTrayPreferenceChangeListener(ratingFlowListener)
        super.onCleared()
    }

    fun hasAccount(): Boolean = accountManager.isAccountReady

    fun refreshControlPanelUri() = accountManager.refreshWebControlUri(false)

    /** "Remind me later" on the rating prompt: ask again after further connections. */
    fun handleAppRatingModalRemindMeLater() = vyprPreferences.setBoolean(VyprPreferences.Key.RATING_REMIND_ME_LATER, true)

    /**
     * Cleanup shared by both logout paths. It calls cuwController.startOrStop with true, stops the
     * app monitor and blocking, refreshes the notification, then purges servers and logs a Log off
     * event.
     */
    fun finishLoggingOut() {

        ConnectOnUntrustedWifiService.cuwController.startOrStop(this.getApplication<Application>(), true)

        businessLogicUi.apply {
            stopAppMonitor()
            deactivateBlocking()
            refreshNotification()
        }

        // The purge and the log entry run on a background coroutine, so finishLoggingOut returns
        // before they complete.
        GlobalScope.launch {
            serverRepo.purge()
            connectionLogger.logEvent(ConnectionEvent(System.currentTimeMillis(), "Log off"))
        }
    }

    /**
     * The connection must be down before the account is cleared. While connected, cleanup is left
     * to the observer in init, which sets loggedOut to true.
     */
    fun logout() {
        if (globalStateManager.connectionStateType != ConnectionState.DISCONNECTED) {
            // The logout is finished by the connection state observer once disconnected.
            connectPending = true
            businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP)
        } else {
            finishLoggingOut()
            accountManager.deactivate()
            // False marks a logout that needed no disconnect, while the deferred path sets true
            // instead.
            loggedOut.value = false
        }
    }
}
