/*
 * Keeps the account's state: on log-in it fetches and stores the account settings, it reads
 * readiness and protocol support from those stored settings, and it runs the sign-up, e-mail
 * confirmation, e-mail resend, password reset and control-panel URL requests. Each request runs in
 * a GlobalScope coroutine and reports through its own LiveData, as a Resource with a LOADING,
 * SUCCESS, ERROR or FAILED status. The stored settings in the preferences are the shared state:
 * login writes them; some failed logins, saveTemporaryCredentials and deactivate remove them.
 * Every derived property reads those settings again on each access.
 */
package com.rallerex.vyprvpn.apr.common

import androidx.lifecycle.MutableLiveData
import app.analytics.MixpanelEvent
import app.endpoint.EndpointRewriter
import app.common.Resource
import app.common.livedata.ResourceLiveData
import app.ui.span.hashCredentials
import app.database.model.ConnectionEvent
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger
import com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.repository.apimodel.NewAccount
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.exceptions.LoginArgumentException
import com.rallerex.vyprvpn.repository.exceptions.PasswordArgumentException
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.app.base.core.utils.ApiUtils
import okhttp3.ResponseBody
import java.io.IOException
import java.util.Collections

@Suppress("BlockingMethodInNonBlockingContext")
class AccountManager(
    private val preferences: VyprPreferences,
    private val serversRepository: ServersRepository,
    private val connectionLogger: ConnectionLogger,
    private val networkRepository: NetworkRepository,
    private val mixpanelHelper: MixpanelHelper
) {

    /**
     * Set in init, in throwLoginError and in deactivate, and posted true after a successful
     * log-in, so observers see failures as false.
     */
    val loggedIn = MutableLiveData<Boolean>()
    /**
     * Goes LOADING when a log-in starts, then SUCCESS with the fetched settings or ERROR whose
     * third argument is a cause string such as "need_confirmation".
     */
    val loginResult = ResourceLiveData<Resource<Settings>>()
    val resetPasswordResult = MutableLiveData<Resource<ResponseBody>>()
    /**
     * Holds the control-panel URL built by refreshWebControlUri, with or without the "sul" query
     * parameter.
     */
    val webControlUri = ResourceLiveData<Resource<String>>()

    /**
     * The three sign-up LiveData are created lazily, on first access by a caller or by the
     * matching request.
     */
    val createAccountLiveData: MutableLiveData<Resource<String>> by lazy {
        MutableLiveData<Resource<String>>()
    }
    val resendEmailLiveData: ResourceLiveData<Resource<ResendEmailResult>> by lazy {
        ResourceLiveData<Resource<ResendEmailResult>>()
    }
    val confirmEmailLiveData: ResourceLiveData<Resource<ConfirmEmailResult>> by lazy {
        ResourceLiveData<Resource<ConfirmEmailResult>>()
    }

    /**
     * Overwritten by every login call with its own argument; nothing in this class reads it back.
     */
    var pending: Boolean = false

    /**
     * Read from the preferences on every access, so it reflects the last successful log-in and is
     * null after deactivate or saveTemporaryCredentials.
     */
    val settings: Settings?
        get() = preferences.getSettings()

    /**
     * True if the stored protocol list contains either of the two Chameleon entries; false when
     * there are no settings or no vpn block.
     */
    val isChameleonEnabled: Boolean
        get() {
            val protocols = settings?.vpn?.protocols
            return (protocols?.contains("Chameleon") == true || protocols?.contains("Chameleon:v2") == true)
        }

    /**
     * True only when the stored settings exist, are confirmed and are explicitly not a partial
     * sign-up; a null isPartialSignUp counts as not ready.
     */
    val isAccountReady: Boolean
        get() = settings.let { it?.confirmed == true && it?.isPartialSignUp == false }

    /**
     * isLoggedIn, isSignedIn and isSigned all return the same isAccountReady check.
     */
    fun isLoggedIn(): Boolean = isAccountReady

    fun isSignedIn(): Boolean = isAccountReady

    fun isSigned(): Boolean = isAccountReady

    val supportsWireGuard: Boolean
        get() = settings?.vpn?.protocols?.contains("WireGuard") ?: false

    /**
     * Uses setValue, which LiveData only allows on the main thread, so the constructor must run
     * there.
     */
    init {
        loggedIn.value = isAccountReady
    }

    fun loginAsync(
        username: String,
        password: String,
        forceRefresh: Boolean, pending: Boolean = false,
        sendEvent: Boolean = false
    ) {
        GlobalScope.launch {
            login(username, password, forceRefresh, pending, sendEvent)
        }
    }

    /**
     * Any response without a 403, with a vpn block that has locations and without a login lock is
     * a success; everything else picks one error cause, checked in a fixed order.
     */
    private suspend fun login(
        username: String,
        password: String,
        forceRefresh: Boolean,
        pending: Boolean,
        sendEvent: Boolean
    ) {
        try {
            // Recorded before the request, so it holds even if the log-in later fails.
            this.pending = pending

            // postValue is used because this runs on a background coroutine thread.
            loginResult.postValue(Resource(Status.LOADING, null, null, null))
            connectionLogger.logLogOn(username)

            val response = networkRepository.fetchSettings(username, password, forceRefresh)
            val settings = response.body()
            val responseCode = response.code()
            val vpn = settings?.vpn

            if (responseCode == 403 || vpn?.locations == null || settings?.isLoginLocked == true) {
                // The first matching case wins. Example: a 200 response with confirmed = false and
                // vpn.locations = null is neither 403 nor locked nor partial, so it saves the
                // temporary credentials and reports "need_confirmation".
                when {
                    responseCode == 403 -> {
                        preferences.remove(VyprPreferences.Key.SETTINGS)
                        throwLoginError("login_error")
                    }
                    settings?.isLoginLocked == true -> {
                        throwLoginError("fraud_locked")
                    }
                    settings?.isPartialSignUp == true -> {
                        saveTemporaryCredentials(username, password)
                        throwLoginError("no_subscription")
                    }
                    settings?.confirmed == false -> {
                        saveTemporaryCredentials(username, password)
                        throwLoginError("need_confirmation")
                    }
                    // Reached only when the settings are present but have no vpn block; when
                    // settings itself is null the request falls to the else case.
                    settings != null && vpn == null -> {
                        saveTemporaryCredentials(username, password)
                        throwLoginError("no_vpn_error")
                    }
                    else -> {
                        preferences.remove(VyprPreferences.Key.SETTINGS)
                        throwLoginError("unknown_error")
                    }
                }
            } else {
                // Stored first because isChameleonEnabled below reads the stored settings, not the
                // local response value.
                preferences.putString(
                    VyprPreferences.Key.SETTINGS,
                    Gson().toJson(settings)
                )

                // The non-null assertion holds: the branch condition above has already excluded
                // null locations.
                serversRepository.insertServers(
                    ApiUtils.locationsToSever(vpn.locations!!)
                )

                // Switches protocol type 1 to type 2 when the new settings list no Chameleon
                // protocol.
                if (!isChameleonEnabled && preferences.getProtocolType() == 1) {
                    preferences.setProtocol(2)
                }

                if (sendEvent) {
                    mixpanelHelper.sendLoginEvent()
                }

                // Success is reported from the main thread; throwLoginError switches there too, so
                // log-in results reach the LiveData the same way.
                GlobalScope.launch(Dispatchers.Main) {
                    loginResult.postValue(Resource(Status.SUCCESS, settings, null, null))
                    loggedIn.postValue(true)

                    // checks the stored settings, not the response
                    if (this@AccountManager.settings?.isPartialSignUp == false) {
                        connectionLogger.logEvent(
                            ConnectionEvent(
                                time = System.currentTimeMillis(),
                                name = "Logon success"
                            )
                        )
                    }
                }
            }
        } catch (e: LoginArgumentException) {
            // Argument and password exceptions both report "login_error"; an IOException reports
            // "internet_error". Other exceptions are not caught here.
            throwLoginError("login_error")
        } catch (e: PasswordArgumentException) {
            throwLoginError("login_error")
        } catch (e: IOException) {
            throwLoginError("internet_error")
        }
    }

    fun refreshWebControlUri(forceRefresh: Boolean) {
        // Uses setValue, so this method must be called on the main thread; the rest runs on a
        // background coroutine.
        webControlUri.value = Resource(Status.LOADING, null, null, null)
        GlobalScope.launch {
            try {
                val controlPanelUri = preferences.getRegistryUrl(R.string.url_control_panel)
                val controlPanelAuth = preferences.getRegistryUrl(R.string.url_control_panel_auth)
                val response = networkRepository.fetchWebPanelUri(controlPanelAuth, forceRefresh)
                if (response.isSuccessful) {
                    // Strips at most one double quote from each end. Example: the body "\"ab12\""
                    // becomes ab12, and a body without quotes is left as it is.
                    val shortUserToken = response.body()?.string()!!.run {
                        val quote = "\""
                        val withoutLeading = if (startsWith(quote)) substring(1, length) else this
                        if (withoutLeading.endsWith(quote)) withoutLeading.substring(0, withoutLeading.length - 1) else withoutLeading
                    }
                    var url = EndpointRewriter.getInstance().rewriteUri(controlPanelUri)
                    url += "?sul=$shortUserToken"
                    webControlUri.postValue(Resource(Status.SUCCESS, url, null, null))
                } else {
                    // A response that is not successful still yields SUCCESS, with the rewritten
                    // panel URL but no sul parameter.
                    val url = EndpointRewriter.getInstance().rewriteUri(controlPanelUri)
                    webControlUri.postValue(Resource(Status.SUCCESS, url, null, null))
                }
            } catch (e: Exception) {
                // Any exception, including a null body hitting the non-null assertion above, ends
                // in ERROR with no data.
                e.printStackTrace()
                webControlUri.postValue(Resource(Status.ERROR, null, null, null))
            }
        }
    }

    /**
     * Passes false to savePassword; saveTemporaryCredentials passes true for the same call.
     */
    fun saveCredentials(email: String, password: String) {
        preferences.putString(VyprPreferences.Key.EMAIL, email)
        preferences.savePassword(email, password, false)
    }

    /** Forgets the stored e-mail and passwords, the temporary ones too. */
    fun clearCredentials() {
        preferences.remove(VyprPreferences.Key.EMAIL)
        preferences.remove(VyprPreferences.Key.PASSWORD)
        preferences.remove(VyprPreferences.Key.TEMPORARY_EMAIL)
        preferences.remove(VyprPreferences.Key.TEMPORARY_PASSWORD)
    }

    /** Logs the account out on this device: its credentials and settings go, and it counts as logged out. */
    fun deactivate() {
        clearCredentials()
        preferences.remove(VyprPreferences.Key.SETTINGS)
        loggedIn.postValue(false)
        // The last log-in's result goes too, so a log-in screen shown next waits for a new one.
        loginResult.postValue(Resource(Status.FAILED, null, null, null))
    }

    /**
     * Writes the temporary slots and removes the stored settings, so isAccountReady is false
     * afterwards.
     */
    fun saveTemporaryCredentials(email: String, password: String) {
        preferences.putString(VyprPreferences.Key.TEMPORARY_EMAIL, email)
        preferences.savePassword(email, password, true)
        preferences.remove(VyprPreferences.Key.SETTINGS)
    }

    /**
     * Despite its name, this throws nothing: it logs a "Logon failure" event and sets loginResult
     * to ERROR and loggedIn to false.
     */
    private fun throwLoginError(cause: String) {
        // Runs on the main thread because it uses setValue; the update therefore lands after this
        // call returns.
        GlobalScope.launch(Dispatchers.Main) {
            connectionLogger.logEvent(
                ConnectionEvent(
                    time = System.currentTimeMillis(),
                    name = "Logon failure",
                    cause = cause
                )
            )

            loginResult.value = Resource(Status.ERROR, null, cause, null)
            loggedIn.value = false
        }
    }

    /**
     * The code values are the HTTP status codes matched in confirmEmailAsync; UNDEFINED's -1
     * stands for any other code.
     */
    enum class ConfirmEmailResult(val code: Int) {
        SUCCESS(200), WRONG_CREDENTIALS(403), UNDEFINED(-1);

        companion object
    }

    fun confirmEmailAsync(email: String, password: String, confirmationCode: String) {
        GlobalScope.launch {
            confirmEmailLiveData.postValue(Resource(Status.LOADING, null, null, null))
            try {
                val response = networkRepository.confirmAccount(email, password, confirmationCode)
                val responseCode = response.code()

                val value = when (responseCode) {
                    ConfirmEmailResult.SUCCESS.code -> ConfirmEmailResult.SUCCESS
                    ConfirmEmailResult.WRONG_CREDENTIALS.code -> ConfirmEmailResult.WRONG_CREDENTIALS
                    else -> ConfirmEmailResult.UNDEFINED
                }
                // SUCCESS means a response arrived; whether the code was accepted is in the value.
                // Example: a 500 maps to UNDEFINED with status SUCCESS. Only an IOException yields
                // ERROR.
                confirmEmailLiveData.postValue(Resource(Status.SUCCESS, value, null, null))
            } catch (e: IOException) {
                confirmEmailLiveData.postValue(Resource(Status.ERROR, null, null, null))
            }
        }
    }

    /**
     * Sends the account as a partial sign-up through a client built with these credentials and
     * reports on the main thread; 200 is success, and 400, 403 and 409 map to their own error
     * keys.
     */
    fun createAccountAsync(username: String, password: String) {
        GlobalScope.launch {
            try {
                // The third field is computed by hashCredentials from the same username and
                // password.
                val newAccount = NewAccount(
                    username,
                    password,
                    hashCredentials(
                        username,
                        password
                    )
                )

                newAccount.partialSignUp = true

                val clientBuilder = networkRepository.createClientBuilder(true, true, false)
                clientBuilder.username = newAccount.userName
                clientBuilder.password = newAccount.password
                // The request uses a client built with maxRetries set to 2 and runs synchronously
                // with execute on this coroutine's thread.
                clientBuilder.maxRetries = 2
                val response = clientBuilder.build()
                    .createUbaAccount(newAccount).execute()

                launch(Dispatchers.Main) {
                    when (response.code()) {
                        // Success carries an empty string as data and also sends a "Create
                        // Account" analytics event with plan "3-day trial".
                        200 -> {
                            createAccountLiveData.value = Resource(Status.SUCCESS, "", null, null)
                            val builder = MixpanelEvent.Builder("Create Account")
                            builder.put("plan", "3-day trial")
                            mixpanelHelper.mixpanelManager.track(MixpanelEvent(builder))
                        }
                        400 -> {
                            // Try another email address.
                            createAccountLiveData.value =
                                Resource(Status.ERROR, null, "error_try_another", null)
                        }
                        403 -> {
                            // This account already exists.
                            createAccountLiveData.value =
                                Resource(Status.ERROR, null, "error_already_exists", null)
                        }
                        409 -> {
                            // Please contact support.
                            createAccountLiveData.value =
                                Resource(Status.ERROR, null, "error_contact_support", null)
                        }
                        else -> {
                            createAccountLiveData.value =
                                Resource(Status.ERROR, null, "error_unknown", null)
                        }
                    }
                }
            } catch (exception: IOException) {
                launch(Dispatchers.Main) {
                    createAccountLiveData.value = Resource(Status.ERROR, null, "error_unknown", null)
                }
            }
        }
    }


    /**
     * Codes as matched in resendEmailAsync: 200, 400 and 403 get their own value, and any other
     * code maps to UNDEFINED.
     */
    enum class ResendEmailResult(val code: Int) {
        SUCCESS(200), ALREADY_CONFIRMED(400), USER_NOT_EXIST(403), UNDEFINED(-1);

        companion object
    }

    /**
     * Same reporting rule as confirmEmailAsync: any response gives SUCCESS with the mapped value,
     * and only an IOException gives ERROR.
     */
    fun resendEmailAsync(email: String) {
        GlobalScope.launch {
            resendEmailLiveData.postValue(Resource(Status.LOADING, null, null, null))
            try {
                val response = networkRepository.createApiServiceFromBuilder()
                    .sendConfirmationEmail(email).execute()
                val responseCode = response.code()

                val value = when (responseCode) {
                    ResendEmailResult.SUCCESS.code -> ResendEmailResult.SUCCESS
                    ResendEmailResult.ALREADY_CONFIRMED.code -> ResendEmailResult.ALREADY_CONFIRMED
                    ResendEmailResult.USER_NOT_EXIST.code -> ResendEmailResult.USER_NOT_EXIST
                    else -> ResendEmailResult.UNDEFINED
                }
                resendEmailLiveData.postValue(Resource(Status.SUCCESS, value, null, null))
            } catch (e: IOException) {
                resendEmailLiveData.postValue(Resource(Status.ERROR, null, null, null))
            }
        }
    }

    /**
     * Reports "internet_error" without a request when NetworkConnectivity says there is no
     * network, and otherwise sends the request and reports on the main thread.
     */
    fun resetPassword(email: String) {
        GlobalScope.launch {

            if (!NetworkConnectivity.networkConnected) {
                launch(Dispatchers.Main) {
                    resetPasswordResult.value = Resource(Status.ERROR, null, "internet_error", null)
                }
                // Leaves the outer coroutine only; the inner main-thread launch still delivers the
                // error.
                return@launch
            }

            try {
                // The e-mail is sent as the "username" request header, not in the body.
                val header = Collections.singletonMap("username", email)
                val response = networkRepository.createApiServiceFromBuilder(headers = header)
                    .resetPassword().execute()

                launch(Dispatchers.Main) {
                    // Success needs both a 2xx response and a non-null body; either missing gives
                    // ERROR with no cause string.
                    if (response.isSuccessful && response.body() != null) {
                        resetPasswordResult.value = Resource(Status.SUCCESS, response.body()!!, null, null)
                    } else {
                        resetPasswordResult.value = Resource(Status.ERROR, null, null, null)
                    }
                }
            } catch (exception: IOException) {
                launch(Dispatchers.Main) {
                    resetPasswordResult.value = Resource(Status.ERROR, null, null, null)
                }
            }
        }
    }

    /**
     * For a locked account: puts the stored credentials in the temporary slots, which the web
     * control panel request (refreshWebControlUri(true)) signs in with.
     */
    fun unLock() = saveTemporaryCredentials(preferences.getString2(VyprPreferences.Key.EMAIL), preferences.readDecryptedPassword())
}
