/*
 * Models the vpn section of the account settings: account level texts, protocol names with their
 * ProtocolConfig, the location list, feature flags, usage figures, lock state and non-recurring
 * expiry. Settings reads its Locked object to derive billing and login lock states. The list
 * fields start empty, so an absent key gives an empty list. The boxed usage fields stay null when
 * their keys are missing, unlike the primitive longs in UbaUsage.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class Vpn {

    @SerializedName("account_level_display")
    public String accountLevelDisplay;

    @SerializedName("account_level")
    public String accountLevel;

    @SerializedName("protocols")
    public List<String> protocols = new ArrayList<>();

    @SerializedName("protocol_config")
    public ProtocolConfig protocolConfig;

    @SerializedName("platforms")
    public String platforms;

    /**
     * Declared with a wildcard so setLocations accepts a list of any Location subtype;
     * getLocations casts it back without a check.
     */
    @SerializedName("locations")
    public List<? extends Location> locations = new ArrayList<>();

    @SerializedName("opt_vpnfw")
    public OptVpnfw optVpnfw;

    /**
     * usageBased, usageMax, rotationDate and remainingBytes are boxed, so each is null when its
     * key is absent and must be checked before unboxing.
     */
    @SerializedName("usage_based")
    public Boolean usageBased;

    @SerializedName("usage_max")
    public Long usageMax;

    @SerializedName("vpn_rotate_date")
    public Long rotationDate;

    @SerializedName("remaining_bytes")
    public Long remainingBytes;

    /**
     * Read by Settings, which passes locked.getCustomAction() into its billing, support and
     * customer-action checks; it is null when the JSON has no locked key.
     */
    @SerializedName("locked")
    public Locked locked;

    @SerializedName("nonrecurring")
    public NonRecurring nonRecurring;

    @SerializedName("referral_link")
    public String referralLink;

    public final String getAccountLevel() {
        return accountLevel;
    }

    public final String getAccountLevelDisplay() {
        return accountLevelDisplay;
    }

    /**
     * Returns the same list object under an unchecked cast to List<Location>; no copy is made, so
     * changes through it alter this Vpn's list.
     */
    public final List<Location> getLocations() {
        return (List<Location>) locations;
    }

    public final Locked getLocked() {
        return locked;
    }

    public final NonRecurring getNonRecurring() {
        return nonRecurring;
    }

    public final OptVpnfw getOptVpnfw() {
        return optVpnfw;
    }

    public final String getPlatforms() {
        return platforms;
    }

    public final ProtocolConfig getProtocolConfig() {
        return protocolConfig;
    }

    public final List<String> getProtocols() {
        return protocols;
    }

    public final String getReferralLink() {
        return referralLink;
    }

    public final Long getRemainingBytes() {
        return remainingBytes;
    }

    public final Long getRotationDate() {
        return rotationDate;
    }

    public final Boolean getUsageBased() {
        return usageBased;
    }

    public final Long getUsageMax() {
        return usageMax;
    }

    public final void setAccountLevel(String accountLevel) {
        this.accountLevel = accountLevel;
    }

    public final void setAccountLevelDisplay(String accountLevelDisplay) {
        this.accountLevelDisplay = accountLevelDisplay;
    }

    /**
     * Stores the given list as is, without copying; a null argument leaves locations null, and
     * getLocations then returns null.
     */
    public final void setLocations(List<? extends Location> locations) {
        this.locations = locations;
    }

    public final void setLocked(Locked locked) {
        this.locked = locked;
    }

    public final void setNonRecurring(NonRecurring nonRecurring) {
        this.nonRecurring = nonRecurring;
    }

    public final void setOptVpnfw(OptVpnfw optVpnfw) {
        this.optVpnfw = optVpnfw;
    }

    public final void setPlatforms(String platforms) {
        this.platforms = platforms;
    }

    public final void setProtocolConfig(ProtocolConfig protocolConfig) {
        this.protocolConfig = protocolConfig;
    }

    /**
     * Replaces the starting empty list; passing null makes getProtocols return null.
     */
    public final void setProtocols(List<String> protocols) {
        this.protocols = protocols;
    }

    public final void setReferralLink(String referralLink) {
        this.referralLink = referralLink;
    }

    public final void setRemainingBytes(Long remainingBytes) {
        this.remainingBytes = remainingBytes;
    }

    public final void setRotationDate(Long rotationDate) {
        this.rotationDate = rotationDate;
    }

    public final void setUsageBased(Boolean usageBased) {
        this.usageBased = usageBased;
    }

    public final void setUsageMax(Long usageMax) {
        this.usageMax = usageMax;
    }
}
