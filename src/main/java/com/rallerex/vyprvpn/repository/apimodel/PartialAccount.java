/*
 * Wraps an optional Locked object; Settings reaches its cust_action through getLocked() after
 * checking both objects for null.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public final class PartialAccount {

    @SerializedName("locked")
    public Locked locked;

    public final Locked getLocked() {
        return locked;
    }

    public final void setLocked(Locked locked) {
        this.locked = locked;
    }

}
