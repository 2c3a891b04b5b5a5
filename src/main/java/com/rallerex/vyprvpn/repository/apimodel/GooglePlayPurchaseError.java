/*
 * Carries a purchase error's code, message and realm read from JSON, implements Serializable, and
 * formats all three fields in toString.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class GooglePlayPurchaseError implements Serializable {

    @SerializedName("code")
    public int errorCode;

    @SerializedName("message")
    public String message;

    @SerializedName("realm")
    public String realm;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getRealm() {
        return realm;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    @Override
    public String toString() {
        // Joins the fields in a fixed order: code 7, message "x" and realm null render as Google
        // Play Purchase Error: [error code - 7] [message - x] [realm - null].
        return "Google Play Purchase Error: " +
                "[error code - " + errorCode + "] " +
                "[message - " + message + "] " +
                "[realm - " + realm + "]";
    }
}
