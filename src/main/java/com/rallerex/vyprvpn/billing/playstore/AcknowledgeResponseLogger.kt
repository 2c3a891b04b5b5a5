/*
 * Logs the response code and debug message of each purchase acknowledgement it receives as the
 * shared listener, and does nothing else with the result.
 */
package com.rallerex.vyprvpn.billing.playstore

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

object AcknowledgeResponseLogger: AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        timber.log.Timber.d("Billing result after acknowledge: responseCode is ${billingResult.responseCode}, debugMessage is ${billingResult.debugMessage}")
    }
}
