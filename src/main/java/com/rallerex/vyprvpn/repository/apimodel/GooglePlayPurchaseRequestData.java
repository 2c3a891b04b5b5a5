package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

/**
 * A Play store purchase handed to the account server to be bound to the account.
 */
public class GooglePlayPurchaseRequestData {

    @SerializedName("purchase_token")
    public String purchaseToken;

    @SerializedName("product_id")
    public String productId;

    @SerializedName("subscription_id")
    public String subscriptionId;

    public GooglePlayPurchaseRequestData(String purchaseToken, String productId, String subscriptionId) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.subscriptionId = subscriptionId;
    }
}
