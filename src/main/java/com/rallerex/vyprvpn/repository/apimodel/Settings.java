/*
 * Models the account settings returned as JSON: identity fields, a registry map, an optional
 * partial account and the nested Vpn object. Its derived getters read the cust_action of the
 * Locked object under either partialAccount or vpn. Each read is guarded, so any missing link in
 * the chain yields null instead of throwing. getHasBillingError and isLoginLocked pass that value,
 * with a fixed list of action names, to AppExtensionsKt.containsString. getHasCustomerAction only
 * asks whether any action text is present.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import android.text.TextUtils;

import java.util.Map;

import shared.util.base.core.ext.AppExtensionsKt;

import com.google.gson.annotations.SerializedName;

public final class Settings {

    @SerializedName("userid")
    public String userId;

    @SerializedName("external_id")
    public String externalId;

    @SerializedName("user_email")
    public String userEmail;

    @SerializedName("registry")
    public Map<String, String> registry;

    @SerializedName("partial_account")
    public PartialAccount partialAccount;

    /**
     * Primitive, so it reads false when partial_sign_up is absent, unlike the boxed confirmed
     * field below, which then stays null.
     */
    @SerializedName("partial_sign_up")
    public boolean isPartialSignUp;

    @SerializedName("vpn")
    public Vpn vpn;

    @SerializedName("confirmed")
    public Boolean confirmed;

    @SerializedName("realm")
    public String realm;

    @SerializedName("faq")
    public String faq;

    public final Boolean getConfirmed() {
        return confirmed;
    }

    public final String getExternalId() {
        return externalId;
    }

    public final String getFaq() {
        return faq;
    }

    /**
     * Checks the partialAccount action first and then the vpn action against the single name
     * UpdateBilling. The two results are ORed, so a match in either object is enough. When
     * partialAccount, vpn or their locks are missing, null is what gets passed in for that side.
     */
    public final boolean getHasBillingError() {
        return AppExtensionsKt.containsString(new String[]{"UpdateBilling"},
                partialAccount != null && partialAccount.getLocked() != null ? partialAccount.getLocked().getCustomAction() : null)
                || AppExtensionsKt.containsString(new String[]{"UpdateBilling"},
                vpn != null && vpn.getLocked() != null ? vpn.getLocked().getCustomAction() : null);
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so this is true when either lock holds
     * any non-empty action, such as ContactSupport, UpdateBilling or any other text. It is false
     * when both are missing or both are empty.
     */
    public final boolean getHasCustomerAction() {
        return !TextUtils.isEmpty(partialAccount != null && partialAccount.getLocked() != null ? partialAccount.getLocked().getCustomAction() : null)
                || !TextUtils.isEmpty(vpn != null && vpn.getLocked() != null ? vpn.getLocked().getCustomAction() : null);
    }

    public final PartialAccount getPartialAccount() {
        return partialAccount;
    }

    public final String getRealm() {
        return realm;
    }

    /**
     * Returns the map field itself, so callers share it and can change it; it is null when the
     * registry key is absent.
     */
    public final Map<String, String> getRegistry() {
        return registry;
    }

    public final String getUserEmail() {
        return userEmail;
    }

    public final String getUserId() {
        return userId;
    }

    public final Vpn getVpn() {
        return vpn;
    }

    /**
     * Uses the same two-source OR as getHasBillingError, but with the names ContactSupport and
     * ConfirmationRequired; UpdateBilling is not in this list.
     */
    public final boolean isLoginLocked() {
        return AppExtensionsKt.containsString(new String[]{"ContactSupport", "ConfirmationRequired"},
                partialAccount != null && partialAccount.getLocked() != null ? partialAccount.getLocked().getCustomAction() : null)
                || AppExtensionsKt.containsString(new String[]{"ContactSupport", "ConfirmationRequired"},
                vpn != null && vpn.getLocked() != null ? vpn.getLocked().getCustomAction() : null);
    }

    public final boolean isPartialSignUp() {
        return isPartialSignUp;
    }

    public final void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    public final void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public final void setFaq(String faq) {
        this.faq = faq;
    }

    public final void setPartialAccount(PartialAccount partialAccount) {
        this.partialAccount = partialAccount;
    }

    public final void setPartialSignUp(boolean isPartialSignUp) {
        this.isPartialSignUp = isPartialSignUp;
    }

    public final void setRealm(String realm) {
        this.realm = realm;
    }

    public final void setRegistry(Map<String, String> registry) {
        this.registry = registry;
    }

    public final void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setVpn(Vpn vpn) {
        this.vpn = vpn;
    }
}
