/*
 * Wraps one confirmation value for Gson, which reads and writes it under the JSON key
 * confirmation_hash.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public class ConfirmationData {

    @SerializedName("confirmation_hash")
    public String confirmationCode;

    public ConfirmationData(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

}
