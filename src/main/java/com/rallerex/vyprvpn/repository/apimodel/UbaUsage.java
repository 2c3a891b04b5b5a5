/*
 * Holds usage figures read from usage_max, remaining_bytes and vpn_rotate_date as primitive longs,
 * so an absent key reads as 0 rather than null.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public class UbaUsage {
    @SerializedName("usage_max")
    public long usageBytesMax;

    @SerializedName("remaining_bytes")
    public long usageBytesRemaining;

    @SerializedName("vpn_rotate_date")
    public long rotationDate;

    public long getRotationDate() {
        return rotationDate;
    }

    public long getUsageBytesMax() {
        return usageBytesMax;
    }

    public long getUsageBytesRemaining() {
        return usageBytesRemaining;
    }

    /**
     * Only -1 in usageBytesMax makes this false. Any other value, including 0 from an absent key,
     * gives true: -1 gives false, while 5000 gives true.
     */
    public boolean isUba() {
        return usageBytesMax != -1;
    }

    public void setRotationDate(long rotationDate) {
        this.rotationDate = rotationDate;
    }

    public void setUsageBytesMax(long usageBytesMax) {
        this.usageBytesMax = usageBytesMax;
    }

    public void setUsageBytesRemaining(long usageBytesRemaining) {
        this.usageBytesRemaining = usageBytesRemaining;
    }
}
