/*
 * Declares the billing contract: callers set up product IDs, check postponed purchases and start
 * subscriptions, and results come back through the Callbacks methods. A concrete helper comes from
 * getGoogleInstance, which builds a Play Store class by reflection and passes it the given context
 * and callbacks at construction.
 */
package com.rallerex.vyprvpn.billing.core

import android.app.Activity
import android.content.Context

interface BillingHelper {

    fun setupBillingItems(skus: List<String>)
    fun checkPostponedPurchases()
    fun subscribe(sku: Any, activity: Activity)

    interface Callbacks {
        fun inAppProductsSuccess(response: List<SkuItem>)
        fun successInAppPurchaseResponse(purchaseToken: String, source: String)
        fun subscriptionSuccess(path: String)
        fun inAppProductsError(response: String)
        fun subscriptionError(response: String)
    }

    companion object {

        const val ERROR_GOOGLE_PLAY_INVALID_SKU_COUNT = "invalidSkuCount"
        const val ERROR_GOOGLE_PLAY_UNREACHABLE = "googlePlayUnreachable"
        const val ERROR_GOOGLE_PLAY_BILLING = "googlePlay"
        const val ERROR_GOOGLE_PLAY_BILLING_UNAVAILABLE = "googlePlayBillingUnavailable"

        const val ERROR_GOOGLE_PLAY_PURCHASE_FAILURE = "purchaseFailure"
        const val ERROR_SUBSCRIPTION_API_FAILURE = "subscriptionFailure"
        const val ERROR_PRODUCT_API_ERROR = "productApiError"
        const val ERROR_GOOGLE_PLAY_USER_CANCELLED = "userCancelled"
        const val ERROR_SUBSCRIPTION_API_TOKEN_ALREADY_USED = "tokenUsedAlready"
        const val ERROR_NO_INTERNET = "noInternet"

        // the Play Store implementation is loaded reflectively so this module does not depend on it
        fun getGoogleInstance(context: Context, callbacks: Callbacks): BillingHelper {
            // The double-bang throws a NullPointerException if the context class has no class
            // loader, and loadClass throws ClassNotFoundException if the Play Store class is not
            // on the classpath.
            val cls = context.javaClass.classLoader!!.loadClass("com.rallerex.vyprvpn.billing.playstore.GoogleBillingClient")
            // This needs a public constructor taking exactly a Context and then a Callbacks, in
            // that order; otherwise it throws NoSuchMethodException.
            val getDefined = cls.getConstructor(Context::class.java, Callbacks::class.java)
            // The cast throws ClassCastException if the loaded class does not implement
            // BillingHelper.
            return getDefined.newInstance(context, callbacks) as BillingHelper
        }
    }
}
