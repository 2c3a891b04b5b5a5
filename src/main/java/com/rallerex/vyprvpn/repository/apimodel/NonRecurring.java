/*
 * Holds the expired flag and expired_date from JSON as boxed types, so either may be null when its
 * key is absent and must be checked before unboxing.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public class NonRecurring {

    @SerializedName("expired_date")
    public Long expiredDate;

    @SerializedName("expired")
    public Boolean expired;

    public Boolean getExpired() {
        return expired;
    }

    public Long getExpiredDate() {
        return expiredDate;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public void setExpiredDate(Long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
