/*
 * Bundles the username, password, hmac and partial sign-up flag of a new account, mapped for Gson
 * to username, password, hmac and partial_sign_up.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public class NewAccount {

    @SerializedName("username")
    public String userName;

    @SerializedName("password")
    public String password;

    /**
     * Primitive boolean, so it reads false unless it is set or parsed as true.
     */
    @SerializedName("partial_sign_up")
    public boolean partialSignUp;

    @SerializedName("hmac")
    public String hmac;

    /**
     * Sets only three fields; partialSignUp keeps its default of false until setPartialSignUp is
     * called.
     */
    public NewAccount(String userName, String password, String hmac) {
        this.userName = userName;
        this.password = password;
        this.hmac = hmac;
    }

    public boolean isPartialSignUp() {
        return partialSignUp;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public void setPartialSignUp(boolean partialSignUp) {
        this.partialSignUp = partialSignUp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
