/*
 * Holds one SKU string read from the sku key; GooglePlayProducts collects these and flattens them
 * into plain strings.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public class Sku {

    @SerializedName("sku")
    public String sku;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

}
