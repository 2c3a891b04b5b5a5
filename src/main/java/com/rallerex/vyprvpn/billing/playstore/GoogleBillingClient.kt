/*
 * Wraps the Play Billing library behind BillingHelper and reports every outcome to the injected
 * callbacks, either as success values or as string error codes. setupBillingItems checks Play
 * services, connects, and queries subscription details, then returns them as SkuItems sorted by
 * price. subscribe launches the purchase flow with one of those details. Play answers through
 * onPurchasesUpdated, which hands results to handleInAppPurchaseResponse; that acknowledges
 * purchases and then reports the first one. The lazy billingClient, which has this object as its
 * purchase listener, is shared by every path.
 */
package com.rallerex.vyprvpn.billing.playstore

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.rallerex.vyprvpn.billing.core.BillingHelper
import com.rallerex.vyprvpn.billing.core.SkuItem

import org.json.JSONObject

@Suppress("EXPERIMENTAL_OVERRIDE")
class GoogleBillingClient(private val context: Context,
                          private val callbacks: BillingHelper.Callbacks) : PurchasesUpdatedListener, BillingHelper {
    /**
     * Built on first use. Because pending purchases are enabled, a purchase may arrive before it
     * is in the PURCHASED state.
     */
    private val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
    }

    /**
     * Only purchases that are PURCHASED and not yet acknowledged are sent, so pending or already
     * handled ones are skipped. Each result is only logged and never retried.
     */
    @Synchronized
    private fun checkAcknowledge(purchases: List<Purchase>) {
        purchases.forEach {
            if ((it.purchaseState == Purchase.PurchaseState.PURCHASED)
                    && !it.isAcknowledged) {
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()
                billingClient.acknowledgePurchase(acknowledgeParams, AcknowledgeResponseLogger)
            }
        }
    }

    /**
     * Lets the first billing-unavailable report use a distinct error code; see
     * getGoogleBillingUnavailableError.
     */
    private var firstGoogleLoginCall = true

    /**
     * skuDetails must be a SkuDetails, such as the one carried in a SkuItem from
     * setupBillingItems, or the cast throws. Only a failed launch is reported here; the purchase
     * outcome arrives later in onPurchasesUpdated.
     */
    override fun subscribe(skuDetails: Any, activity: Activity) {
        if (isGooglePlayServicesAvailable()) {
            val billingErrorResponse = billingClient.launchBillingFlow(
                    activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails as SkuDetails).build())
            if (billingErrorResponse.responseCode != BillingClient.BillingResponseCode.OK) {
                callbacks.subscriptionError("googlePlay")
            }
        } else {
            callbacks.subscriptionError("googlePlayUnreachable")
        }
    }

    override fun setupBillingItems(skus: List<String>) {
        // Signed-out is tested first because SIGN_IN_REQUIRED is also not SUCCESS, so the next
        // check would otherwise report it as unreachable.
        if (isGooglePlayServicesLoggedOut()) {
            callbacks.subscriptionError(getGoogleBillingUnavailableError())
        } else if (!isGooglePlayServicesAvailable()) {
            callbacks.subscriptionError("googlePlayUnreachable")
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(responseCode: BillingResult) {
                    when (responseCode?.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            timber.log.Timber.d("Billing setup finished")
                            val skusList = ArrayList(skus)
                            timber.log.Timber.d("Querying sku details for $skus")
                            val params = SkuDetailsParams.newBuilder().setSkusList(skusList).setType(BillingClient.SkuType.SUBS).build()
                            // A null list or fewer than three details is reported as
                            // invalidSkuCount, and the callback's result code is ignored.
                            billingClient.querySkuDetailsAsync(params) { _, skuDetailsList ->
                                if ((skuDetailsList == null) || (skuDetailsList.size < 3)) {
                                    callbacks.inAppProductsError("invalidSkuCount")
                                    timber.log.Timber.d("Incorrect number of skus")
                                } else {
                                    if (skuDetailsList.size > 1) {
                                        // Puts the most expensive plan first, so the callbacks
                                        // receive the list in descending price order.
                                        skuDetailsList.sortByDescending { it.priceAmountMicros }
                                    }
                                    // Converts the price from micros, so 4990000 becomes 4.99. The
                                    // SkuDetails itself is kept so that subscribe can use it
                                    // later.
                                    callbacks.inAppProductsSuccess(skuDetailsList.map {
                                        SkuItem(
                                                // skip the prefix that toString() puts before the JSON
                                                JSONObject(it.toString().substring(12)).getString("subscriptionPeriod") ?: "",
                                                it.priceAmountMicros / 1000000.0,
                                                it.priceCurrencyCode,
                                                it
                                        )
                                    })
                                }
                            }
                        }
                        // Goes through the first-call switch, so only the first unavailable report
                        // says googlePlayBillingUnavailable.
                        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                            callbacks.inAppProductsError(getGoogleBillingUnavailableError())
                        }
                        else -> callbacks.inAppProductsError("googlePlay")
                    }
                }

                // Only logs the event and does not reconnect, so a later call must start the
                // connection again.
                override fun onBillingServiceDisconnected() {
                    timber.log.Timber.d("Billing service disconnected")
                }
            })
        }
    }

    /**
     * Every purchase in the list is acknowledged, but only the first purchase and its first sku
     * are reported. The list must not be empty, because first() throws on an empty list; both
     * callers check this.
     */
    private fun handleInAppPurchaseResponse(responseCode: Int, purchases: List<Purchase>) {
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                checkAcknowledge(purchases)
                val purchase = purchases.first()
                callbacks.successInAppPurchaseResponse(purchase.skus.first(), purchase.purchaseToken)
            }
            else -> {
                callbacks.subscriptionError("purchaseFailure")
            }
        }
    }

    /**
     * Implement the {@link PurchasesUpdatedListener} to receive purchase transaction details. This
     * interface is triggered after the calling apps launch the Billing flow, and Google Play has
     * processed the payment. Your app should implement it handling new purchases, or cancel or error
     * code.
     */
    override fun onPurchasesUpdated(responseCode: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancellation is reported as its own error code, whatever purchases came with it.
        if (responseCode?.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            timber.log.Timber.d("Hiding from user canceled")
            callbacks.subscriptionError("userCancelled")
        } else {
            timber.log.Timber.d("Received onPurchaseUpdate")
            if (purchases != null && purchases.size > 0) {
                handleInAppPurchaseResponse(responseCode?.responseCode ?: 0, purchases)
            } else {
                // When no purchases are delivered, the history query serves only as a trigger. Its
                // records are ignored, and the cached subscriptions from queryPurchases are
                // checked instead, using the result code of the history call.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { result, _ ->
                    val purchasesList = billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
                    if (purchasesList.isNullOrEmpty()) {
                        callbacks.subscriptionError("purchaseFailure")
                    } else {
                        handleInAppPurchaseResponse(result.responseCode, purchasesList)
                    }
                }
            }
        }
    }

    /**
     * Opens a connection only to acknowledge subscriptions that were bought earlier but left
     * unacknowledged. The connection is closed only when none are found.
     */
    override fun checkPostponedPurchases() {
        try {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(responseCode: BillingResult) {

                    val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

                    if (purchasesResult.purchasesList.isNullOrEmpty()) {
                        billingClient.endConnection()
                    } else {
                        checkAcknowledge(purchasesResult.purchasesList!!)
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        } catch (e: Exception) {
            // Exceptions from starting the connection are logged and otherwise dropped.
            timber.log.Timber.e(e)
        }
    }

    private fun isGooglePlayServicesAvailable(): Boolean {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) ==
                com.google.android.gms.common.ConnectionResult.SUCCESS
    }

    /**
     * Makes the same availability call as above but matches only the sign-in-required status.
     */
    private fun isGooglePlayServicesLoggedOut(): Boolean {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SIGN_IN_REQUIRED
    }

    /**
     * Returns googlePlayBillingUnavailable on the first call and googlePlay on every later one,
     * clearing the flag as a side effect.
     */
    private fun getGoogleBillingUnavailableError(): String {
        return if (firstGoogleLoginCall) {
            firstGoogleLoginCall = false
            "googlePlayBillingUnavailable"
        } else
            "googlePlay"
    }
}
