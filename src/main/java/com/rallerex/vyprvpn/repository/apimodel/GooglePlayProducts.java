/*
 * Holds the offered SKUs parsed from the offered-skus key and can flatten them into plain SKU
 * strings.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GooglePlayProducts {

    @SerializedName("offered-skus")
    public List<Sku> skuList = new ArrayList<>();

    public List<Sku> getSkuList() {
        return skuList;
    }

    /**
     * Builds a new list with one entry per Sku, in order, copying a null SKU string as null; an
     * empty skuList yields an empty list.
     */
    public ArrayList<String> getSkuStringList() {
        ArrayList<String> skus = new ArrayList<>();
        for (Sku item :
                skuList) {
            skus.add(item.getSku());
        }
        return skus;
    }

    /**
     * Replaces skuList itself; passing null makes getSkuStringList throw when it loops.
     */
    public void setLocations(List<Sku> skuList) {
        this.skuList = skuList;
    }

}
