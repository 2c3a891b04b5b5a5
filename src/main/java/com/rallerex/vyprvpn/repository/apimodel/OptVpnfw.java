/*
 * Holds two boxed Boolean flags, available and enabled, read from JSON. Each stays null when its
 * key is absent, so callers must null-check before unboxing.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public class OptVpnfw {

    @SerializedName("available")
    public Boolean available;

    @SerializedName("enabled")
    public Boolean enabled;

    public Boolean getAvailable() {
        return available;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
