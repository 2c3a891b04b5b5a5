/*
 * Maps four protocol entries from JSON keys to Protocol objects. Each stays null when its key is
 * absent, and both Location and Vpn carry one of these.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public class ProtocolConfig {

    /**
     * These JSON keys contain hyphens or a colon, which cannot appear in Java identifiers, so
     * SerializedName supplies the exact key.
     */
    @SerializedName("OpenVPN-256")
    public Protocol openVPN256;

    @SerializedName("OpenVPN-160")
    public Protocol openVPN160;

    @SerializedName("Chameleon:v2")
    public Protocol chameleonV2;

    /**
     * Plain Chameleon maps to chameleonV1 and Chameleon:v2 maps to chameleonV2; Gson matches keys
     * exactly, so the two never collide.
     */
    @SerializedName("Chameleon")
    public Protocol chameleonV1;

    public Protocol getChameleonV1() {
        return chameleonV1;
    }

    public Protocol getChameleonV2() {
        return chameleonV2;
    }

    public Protocol getOpenVPN160() {
        return openVPN160;
    }

    public Protocol getOpenVPN256() {
        return openVPN256;
    }

    public void setChameleonV1(Protocol chameleonV1) {
        this.chameleonV1 = chameleonV1;
    }

    public void setChameleonV2(Protocol chameleonV2) {
        this.chameleonV2 = chameleonV2;
    }

    public void setOpenVPN160(Protocol openVPN160) {
        this.openVPN160 = openVPN160;
    }

    public void setOpenVPN256(Protocol openVPN256) {
        this.openVPN256 = openVPN256;
    }

}
