package com.rallerex.vyprvpn.repository.repositories

import com.rallerex.vyprvpn.repository.api.VyprApiService
import com.rallerex.vyprvpn.repository.api.checkWireGuardConnection
import com.rallerex.vyprvpn.repository.api.locationsUnauthenticated
import com.rallerex.vyprvpn.repository.api.registerWireGuardConnection
import com.rallerex.vyprvpn.repository.api.removeWireGuardConnection
import com.rallerex.vyprvpn.repository.apimodel.ConfirmationData
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo
import com.rallerex.vyprvpn.repository.apimodel.GooglePlayPurchaseRequestData
import com.rallerex.vyprvpn.repository.apimodel.ResponseResult
import com.rallerex.vyprvpn.repository.apimodel.ResponseStatus
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionRequest
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionResponse
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.grandcentrix.tray.core.ItemNotFoundException
import okhttp3.ResponseBody
import retrofit2.Response
import lib.app.base.core.utils.ApiUtils
import app.dns.tumbler.ApiServiceFactory
import vpn.wireguard.session.WireGuardSession
import java.io.IOException
import java.util.Collections

class NetworkRepository(
    private val preferences: VyprPreferences,
    private val tumblerHostsRepository: TumblerHostsRepository,
    private val accountSuffix: String
) {

    /**
     * Every failure is swallowed, so an empty list means either no locations or a failed request.
     * A null locations field also gives an empty list.
     */
    suspend fun getServerListRemote(): List<Server> {
        val apiHostName = preferences.getApiHostName()
        val serverList = mutableListOf<Server>()
        try {
            // A fresh service with tumbler support is built on every call.
            val apiHostBuilder = ApiServiceFactory.Builder(apiHostName)
            apiHostBuilder.setTumbler(tumblerHostsRepository)
            val apiService = apiHostBuilder.build()
            val response = apiService.locationsUnauthenticated()
            response.locations?.let {
                serverList.addAll(ApiUtils.locationsToSever(it))
            }
        } catch (exception: Exception) {
            Timber.e(exception)
        }
        return serverList
    }

    fun fetchConnectionInfo(fromTumbler: Boolean): Response<ConnectionInfo> {
        // the default API host is swapped for the validation host
        // An API host other than the vendor's default (one the app was pointed at) answers the check itself.
        val host =
            if (fromTumbler || tumblerHostsRepository.getTumblerHost() != "api.vpn-service.example")
                // With the tumbler, any host other than the default API host is used as is.
                tumblerHostsRepository.getTumblerHost().let { tumblerHost ->
                    if (tumblerHost == "api.vpn-service.example")
                        "validation.api.vpn-service.example"
                    else
                        tumblerHost
                }
            else
                "validation.api.vpn-service.example"
        // The tumbler is attached only when the host came from it.
        val apiService = createApiServiceForDomain(host, withTumbler = fromTumbler)
        return apiService.getConnectionInfo().execute() // blocking
    }

    fun fetchSettings(
        username: String?,
        password: String,
        useRetry: Boolean
    ): Response<Settings> {
        // Stored credentials are skipped because the caller supplies them. The username may be
        // null.
        val apiHostBuilder = createClientBuilder(
            useApiHost = true,
            withTumblerSupport = true,
            withCredentials = false
        )
        apiHostBuilder.username = username
        apiHostBuilder.password = password
        if (useRetry) {
            // Retries are set only on request. Otherwise the builder's own defaults apply.
            apiHostBuilder.maxRetries = 3
            apiHostBuilder.retryDelayMs = 1500
        }
        return apiHostBuilder.build().getSettings(
            2,
            "partial_sign_up;"
        ).execute() // blocking
    }

    @Throws(IOException::class, ItemNotFoundException::class)
    fun fetchWebPanelUri(
        authUri: String,
        isTempMode: Boolean
    ): Response<ResponseBody> {
        // The builder is returned unbuilt so callers can still set credentials or retries before
        // building.
        val apiHostBuilder = createClientBuilder(
            useApiHost = true,
            withTumblerSupport = true,
            withCredentials = !isTempMode
        )
        // In temporary mode the stored account credentials are left off, and the temporary email
        // and password are set in their place.
        if (isTempMode) {
            apiHostBuilder.username = preferences.getString(Key.TEMPORARY_EMAIL)
            apiHostBuilder.password = preferences.readDecryptedPassword(true)
        }
        return apiHostBuilder.build().getWebPanelUri(
            authUri
        ).execute() // blocking
    }

    fun confirmAccount(
        email: String, password: String, code: String
    ): Response<ResponseBody> {
        val apiHostBuilder = createClientBuilder(
            useApiHost = true,
            withTumblerSupport = true,
            withCredentials = false
        )
        apiHostBuilder.username = email
        apiHostBuilder.password = password
        return apiHostBuilder.build().accountConfirmation(ConfirmationData(code)).execute() // blocking
    }

    @Throws(IOException::class)
    fun submitGooglePlayPurchase(
        purchaseToken: String,
        productId: String,
        subscriptionId: String
    ): Response<ResponseBody> {
        val data = GooglePlayPurchaseRequestData(
            purchaseToken,
            productId,
            subscriptionId
        )
        val apiService = createApiService(
            withCredentials = true
        )
        return apiService.getGooglePlaySubscriptionPurchase(data).execute() // blocking
    }

    /**
     * Pings the current API server.
     *
     * @return true if a successful response was received
     */
    suspend fun pingCurrentApiServer(): Boolean = withContext(Dispatchers.IO) {
        // Only IOException is caught here. Any other exception reaches the caller.
        try {
            // The tumbler is off so that only the configured API host itself is tested.
            createApiService(withTumbler = false)
                .sendTest()
                .execute() // blocking
                .isSuccessful
        } catch (exception: IOException) {
            Timber.e(exception)
            false
        }
    }

    fun createApiService(
        useApiHost: Boolean = true,
        withTumbler: Boolean = true,
        withCredentials: Boolean = false,
        extraHeaders: Map<String, String>? = null,
        timeoutMillis: Int? = null
    ): VyprApiService {
        val apiHostBuilder = createClientBuilder(
            useApiHost = useApiHost,
            withTumblerSupport = withTumbler,
            withCredentials = withCredentials
        )
        // A null timeout keeps the builder's default.
        if (timeoutMillis != null) apiHostBuilder.timeoutMillis = timeoutMillis
        apiHostBuilder.addHeaders(extraHeaders)
        return apiHostBuilder.build()
    }

    /** A service on the API host, or on the download host when useApiHost is false. */
    fun getApi(useApiHost: Boolean): VyprApiService = createApiService(useApiHost)

    /** createApiService under the parameter names its analytics and account callers use. */
    fun createApiServiceFromBuilder(
        dataApi: Boolean = true,
        appNet: Boolean = true,
        stringConverter: Boolean = false,
        headers: Map<String, String>? = null
    ): VyprApiService = createApiService(dataApi, appNet, stringConverter, headers)

    fun createApiServiceForDomain(
        host: String,
        withTumbler: Boolean = true,
        withCredentials: Boolean = false,
        extraHeaders: Map<String, String>? = null,
        timeoutMillis: Int? = null
    ): VyprApiService {
        // The host is used exactly as given, unlike createClientBuilder, which reads it from
        // preferences.
        val apiHostBuilder = ApiServiceFactory.Builder(host)
        if (timeoutMillis != null) apiHostBuilder.timeoutMillis = timeoutMillis
        if (withTumbler) apiHostBuilder.setTumbler(tumblerHostsRepository)
        if (withCredentials) {
            val email = preferences.getString(Key.EMAIL)
            val password = preferences.readDecryptedPassword()
            apiHostBuilder.username = email
            apiHostBuilder.password = password
        }
        apiHostBuilder.addHeaders(extraHeaders)
        return apiHostBuilder.build()
    }

    fun createClientBuilder(
        useApiHost: Boolean,
        withTumblerSupport: Boolean,
        withCredentials: Boolean
    ): ApiServiceFactory.Builder {
        // useApiHost chooses between the stored API host and the current tumbler download host.
        val domain =
            if (useApiHost) preferences.getApiHostName() else preferences.getCurrentTumblerDownloadHost()
        val apiHostBuilder = ApiServiceFactory.Builder(domain)
        if (withTumblerSupport) apiHostBuilder.setTumbler(tumblerHostsRepository)
        if (withCredentials) {
            val email = preferences.getString(Key.EMAIL)
            val password = preferences.readDecryptedPassword()
            apiHostBuilder.username = email
            apiHostBuilder.password = password
        }
        return apiHostBuilder
    }

    suspend fun wireGuardRegisterKey(
        publicKey: String,
        serverId: String,
        apiHost: String?,
        hub: String?
    ): ResponseResult<WireGuardConnectionResponse?> {
        val request = WireGuardConnectionRequest(serverId, publicKey)
        val headers = mapOf(
            "X-GF-Realm" to (preferences.getSettings()?.realm ?: ""),
            "username" to "${preferences.getString(Key.EMAIL)}|$accountSuffix"
        )
        return try {
            val response = with(headers) {
                // A non-empty apiHost takes precedence, and hub is used only when apiHost is null
                // or empty.
                if (!apiHost.isNullOrEmpty()) {
                    // 20000 ms is a 20 s timeout.
                    val offSetTimeout = 20000
                    createApiService(
                        withCredentials = true,
                        extraHeaders = this,
                        timeoutMillis = offSetTimeout
                    ).registerWireGuardConnection(request, apiHost)
                } else if (!hub.isNullOrEmpty()) {
                    val offSetTimeout = 20000
                    // The hub is called directly with the tumbler off, and without an apiHost
                    // argument.
                    createApiServiceForDomain(
                        host = hub,
                        withCredentials = true,
                        extraHeaders = this,
                        timeoutMillis = offSetTimeout,
                        withTumbler = false
                    ).registerWireGuardConnection(request)
                } else
                    throw IllegalArgumentException("Hub and apiHost are empty, serverId is $serverId")
            }
            // An empty response counts as an error even though no exception was thrown.
            if (response.isEmpty)
                ResponseResult(ResponseStatus.ERROR, null)
            else
                ResponseResult(ResponseStatus.OK, response)
        } catch (exception: Exception) {
            Timber.e(exception, "WireGuard connection")
            ResponseResult(ResponseStatus.ERROR, null, exception)
        }
    }

    suspend fun wireGuardCheckConnection(activeSession: WireGuardSession): ResponseResult<Unit?> {
        return try {
            val response = with(Collections.singletonMap(
                "wireguard-psk", activeSession.peerPresharedKey
            )) {
                // Without a region, the session's server hostname is called directly with a 20 s
                // timeout. With a region, the configured API host and the default timeout are
                // used.
                if (activeSession.serverRegion.isNullOrEmpty())
                    createApiServiceForDomain(
                        host = activeSession.serverHostname,
                        withTumbler = false,
                        withCredentials = false,
                        extraHeaders = this,
                        timeoutMillis = 20000
                    ).checkWireGuardConnection(activeSession.connectionId)
                else
                    createApiService(
                        withCredentials = false,
                        extraHeaders = this
                    ).checkWireGuardConnection(activeSession.serverRegion, activeSession.connectionId)
            }
            // A non-success HTTP reply returns ERROR with Unit data, while an exception returns
            // ERROR with null data.
            if (response.isSuccessful)
                ResponseResult(ResponseStatus.OK, Unit)
            else
                ResponseResult(ResponseStatus.ERROR, Unit)
        } catch (exception: Exception) {
            Timber.e(exception, "WireGuard connection")
            ResponseResult(ResponseStatus.ERROR, null, exception)
        }
    }

    suspend fun wireGuardRemoveConnection(activeSession: WireGuardSession): ResponseResult<Unit> {
        return try {
            val response = with(mapOf(
                "wireguard-psk" to activeSession.peerPresharedKey
            )) {
                if (activeSession.serverRegion.isNullOrEmpty())
                    createApiServiceForDomain(
                        host = activeSession.serverHostname,
                        withTumbler = false,
                        withCredentials = false,
                        extraHeaders = this,
                        timeoutMillis = 20000
                    ).removeWireGuardConnection(activeSession.connectionId)
                else
                    createApiService(
                        withCredentials = false,
                        extraHeaders = this,
                        timeoutMillis = 20000
                    ).removeWireGuardConnection(activeSession.connectionId, activeSession.serverRegion)
            }
            if (response.isSuccessful)
                ResponseResult(ResponseStatus.OK, Unit)
            else {
                Timber.e("disconnection failed, response is $response")
                // Both failure paths return Unit data. Only the exception path carries an
                // exception.
                ResponseResult(ResponseStatus.ERROR, Unit, null)
            }
        } catch (exception: Exception) {
            Timber.e(exception, "WireGuard disconnection")
            ResponseResult(ResponseStatus.ERROR, Unit, exception)
        }
    }
}
