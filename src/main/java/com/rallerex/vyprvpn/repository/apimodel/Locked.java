/*
 * Holds the cust_action string of a lock object. Settings checks this value against fixed action
 * names to work out its billing and login lock states.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public final class Locked {

    @SerializedName("cust_action")
    public String customAction;

    public final String getCustomAction() {
        return customAction;
    }

    public final void setCustomAction(String customAction) {
        this.customAction = customAction;
    }
}
