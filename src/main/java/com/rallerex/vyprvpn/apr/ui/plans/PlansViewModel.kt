/*
 * Drives the plans screen: it fetches a product list from the server, hands it to the Google Play
 * billing helper, and submits a completed purchase back to the server, reporting each stage
 * through three observable Resource holders. loadSkuDetails starts the product flow, and the
 * lazily created billing helper answers through the callback overrides below, which post into
 * inAppProductsResult or subscriptionResult. Purchase identifiers are written to preferences
 * before submission and removed only on certain server answers, so a failed attempt leaves them
 * stored. Separately, login results from the account manager are relayed into settingsResult, and
 * a successful one is reported to Adjust.
 */
package com.rallerex.vyprvpn.apr.ui.plans

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import app.common.Resource
import app.common.livedata.ResourceLiveData
import shared.util.base.core.ext.isAdjustEnabled
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.common.analytics.AdjustManager.Event
import com.rallerex.vyprvpn.billing.core.BillingHelper
import com.rallerex.vyprvpn.billing.core.SkuItem
import com.rallerex.vyprvpn.repository.apimodel.GooglePlayPurchaseError
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response
import timber.log.Timber

/**
 * Implements the billing callbacks itself, and every callback publishes with postValue, which may
 * be called from any thread.
 */
class PlansViewModel(
        application: Application,
        private val vyprPreferences: VyprPreferences,
        val accountManager: AccountManager,
        private val networkRepository: NetworkRepository
) : AndroidViewModel(application), BillingHelper.Callbacks {

    /**
     * Makes the loginResult observer drop the first value it receives, whatever its status; every
     * later emission is forwarded.
     */
    private var isFirstEmission = true
    val settingsResult: MediatorLiveData<Resource<Settings>> = MediatorLiveData()
    val inAppProductsResult = ResourceLiveData<Resource<List<SkuItem>>>()
    val subscriptionResult = ResourceLiveData<Resource<String>>()
    /**
     * Created on first access with this object as its callback target, so no billing setup happens
     * until something reads it; loadSkuDetails is the first reader in this class.
     */
    val billingHelper: BillingHelper by lazy {
        BillingHelper.getGoogleInstance(application, this)
    }

    init {
        settingsResult.addSource(accountManager.loginResult) {
            if (!isFirstEmission) {
                val resource = it as Resource<Settings>
                settingsResult.value = resource
                // Only a successful login is reported as an account-creation event; the user id is
                // attached as a callback parameter only when stored settings hold one.
                if (resource.status == Status.SUCCESS) {
                    val event = Event.CREATE_ACCOUNT_SUCCESS
                    if (isAdjustEnabled()) {
                        val adjustEvent = AdjustEvent(event.token.tag)
                        if (isAdjustEnabled()) {
                            val settings = vyprPreferences.getSettings()
                            if (settings != null && settings.userId != null) {
                                adjustEvent.addCallbackParameter("userid", settings.userId)
                            }
                            Adjust.trackEvent(adjustEvent)
                        }
                    }
                }
            }
            // Set after the check above, so the skip applies to exactly one emission.
            isFirstEmission = false
        }
    }

    /**
     * Convenience method to convert a ISO 8601 formatted period to an Int
     */
    fun parsePeriodToMonths(periodString: String): Int {
        // Every unit is optional, so a string with only some units still matches; groups 1, 3, 5
        // and 7 hold whole units and groups 2, 4, 6 and 8 their digits.
        val durationPattern = "^P((\\d)*Y)?((\\d)*M)?((\\d)*W)?((\\d)*D)?"
        val patternMatcher = Pattern.compile(durationPattern).matcher(periodString)
        var totalDays = 0
        try {
            // The pattern is anchored at the input start, so at most one match is found, and a
            // string not starting with P gives zero days.
            while (patternMatcher.find()) {
                var patternDate = 0
                if (patternMatcher.group(1) != null) {
                    // A unit letter with no digits before it, as in PY, leaves group 2 null and
                    // makes valueOf throw; the catch then returns whatever had been summed up to
                    // that point, divided by 30.
                    patternDate = Integer.valueOf(patternMatcher.group(2))
                    totalDays += patternDate * 365
                }
                if (patternMatcher.group(3) != null) {
                    patternDate = Integer.valueOf(patternMatcher.group(4))
                    totalDays += patternDate * 30
                }
                if (patternMatcher.group(5) != null) {
                    patternDate = Integer.valueOf(patternMatcher.group(6))
                    totalDays += patternDate * 7
                }
                if (patternMatcher.group(7) != null) {
                    patternDate = Integer.valueOf(patternMatcher.group(8))
                    totalDays += patternDate
                }
            }
        } catch (e: NumberFormatException) {
            Timber.e(e)
        }
        // Months are days divided by 30 with truncation: P1Y gives 365 / 30 = 12, P3M gives 90 /
        // 30 = 3, and P1W gives 7 / 30 = 0.
        return totalDays / 30
    }

    fun loadSkuDetails() {
        // Set with value rather than postValue, so this method must be called on the main thread.
        inAppProductsResult.value = Resource(Status.LOADING, null, null, null)
        GlobalScope.launch {
            try {
                val params = linkedMapOf("test_group" to "trial",
                        "family" to "vypr3")
                val call = networkRepository.createClientBuilder(true, true, false).apply {
                    maxRetries = 3
                }.build().getGooglePlayProducts(5, params)
                // execute blocks until the response arrives, which is why the request runs inside
                // the background coroutine.
                val response = call.execute()
                // Billing setup is moved to the main thread; its outcome arrives later through
                // inAppProductsSuccess or inAppProductsError, not from this call.
                launch(Dispatchers.Main) {
                    if (response.code() == 200 && response.body() != null) {
                        val skuStringList = response.body()!!.skuStringList
                        Timber.d("Downloaded Sku from products API. Setting up billing. skus is $skuStringList")
                        billingHelper.setupBillingItems(skuStringList)
                    } else {
                        Timber.d("Products API returned with code")
                        inAppProductsResult.postValue(Resource(Status.ERROR, null, "productApiError", null))
                    }
                }
            } catch (t: Throwable) {
                // Any throwable from building or executing the request is reported as noInternet,
                // not only network failures.
                inAppProductsResult.postValue(Resource(Status.ERROR, null, "noInternet", null))
            }
        }
    }

    /* Billing Callbacks */
    override fun inAppProductsError(errorId: String) {
        // If several values are posted before the main thread runs, observers see only the latest
        // one.
        inAppProductsResult.postValue(Resource(Status.ERROR, null, errorId, null))
    }

    override fun inAppProductsSuccess(skuList: List<SkuItem>) {
        inAppProductsResult.postValue(Resource(Status.SUCCESS, skuList, null, null))
    }

    override fun subscriptionError(errorId: String) {
        subscriptionResult.postValue(Resource(Status.ERROR, null, errorId, null))
    }

    override fun subscriptionSuccess(data: String) {
        subscriptionResult.postValue(Resource(Status.SUCCESS, data, null, null))
    }

    override fun successInAppPurchaseResponse(subscriptionId: String, purchaseToken: String) {
        // Save the purchase in preferences in case of failure
        if (!TextUtils.isEmpty(subscriptionId)) {
            vyprPreferences.putString(VyprPreferences.Key.SUBSCRIPTION_ID, subscriptionId)
        }
        if (!TextUtils.isEmpty(purchaseToken)) {
            vyprPreferences.putString(VyprPreferences.Key.PURCHASE_TOKEN, purchaseToken)
        }
        subscriptionResult.postValue(Resource(Status.LOADING, null, null, null))
        GlobalScope.launch {
            // Both values are read back from preferences rather than taken from the parameters, so
            // when the new arguments are empty, a purchase left stored by an earlier failed
            // attempt is submitted instead.
            val subId = vyprPreferences.getString(VyprPreferences.Key.SUBSCRIPTION_ID)
            val purToken = vyprPreferences.getString(VyprPreferences.Key.PURCHASE_TOKEN)
            if (subId.isNotEmpty() && purToken.isNotEmpty()) {
                try {
                    val email = vyprPreferences.getString(VyprPreferences.Key.EMAIL)
                    val response: Response<ResponseBody> = networkRepository.submitGooglePlayPurchase(
                            purToken, "com.rallerex.vyprvpn.apr", subId
                    )
                    when (response.code()) {
                        HttpURLConnection.HTTP_OK -> {
                            // string() consumes the response body; any non-empty text is treated
                            // as an authorized purchase.
                            if (response.body() != null && !TextUtils.isEmpty(response.body()
                                            ?.string())) {
                                // Only remove these values if we successfully authorized purchase
                                vyprPreferences.removeKey(VyprPreferences.Key.PURCHASE_TOKEN)
                                vyprPreferences.removeKey(VyprPreferences.Key.SUBSCRIPTION_ID)
                                subscriptionResult.postValue(Resource(Status.SUCCESS, "", null, null))
                            } else {
                                subscriptionResult.postValue(Resource(Status.ERROR, null, "subscriptionFailure", null))
                            }
                        }
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            try {
                                // The 400 error body is parsed as JSON; only error code 20 from
                                // the GooglePlay realm clears the stored purchase and reports
                                // tokenUsedAlready, while any other error keeps it stored.
                                val error: GooglePlayPurchaseError =
                                        Gson().fromJson(response.errorBody()?.string(),
                                                GooglePlayPurchaseError::class.java)
                                if (error.errorCode == 20 && "GooglePlay" == error.realm) {
                                    // Remove Subscription and Purchase Tokens
                                    vyprPreferences.removeKey(VyprPreferences.Key.PURCHASE_TOKEN)
                                    vyprPreferences.removeKey(VyprPreferences.Key.SUBSCRIPTION_ID)
                                    subscriptionResult.postValue(Resource(Status.ERROR, null, "tokenUsedAlready", null))
                                } else {
                                    subscriptionResult.postValue(Resource(Status.ERROR, null, "subscriptionFailure", null))
                                }
                            } catch (e: IOException) {
                                // User will get a generic subscriptionFailure message
                                subscriptionResult.postValue(Resource(Status.ERROR, null, "subscriptionFailure", null))
                            }
                        }
                        // A 403 reports a generic failure and leaves the stored id and token in
                        // preferences.
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            subscriptionResult.postValue(Resource(Status.ERROR, null, "subscriptionFailure", null))
                        }
                    }
                } catch (e: IOException) {
                    // The stored purchase is kept so it can be submitted again later
                    subscriptionResult.postValue(Resource(Status.ERROR, null, "noInternet", null))
                }
            } else {
                // Reached when either stored value is empty, in which case nothing is sent to the
                // server.
                subscriptionResult.postValue(Resource(Status.ERROR, null, "subscriptionFailure", null))
            }
        }
    }

    /** The preferences, for the screen's sign-in after a purchase. */
    val preferences: VyprPreferences
        get() = vyprPreferences
}
