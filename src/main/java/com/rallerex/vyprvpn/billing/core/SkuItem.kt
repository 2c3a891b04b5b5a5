/*
 * Holds one product's subscription period, price, currency code and untyped source SKU.
 */
package com.rallerex.vyprvpn.billing.core

data class SkuItem(
    val subscriptionPeriod: String,
    val price: Double,
    val priceCurrencyCode: String,
    val originalSku: Any
)
