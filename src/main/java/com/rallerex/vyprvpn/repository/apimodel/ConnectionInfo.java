/*
 * Holds connection status that Gson fills from the JSON keys connected, site, name,
 * iso_country_code and ip. Each public field also has a getter and a setter, and isSiteNull turns
 * the site value into a yes-or-no check.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public final class ConnectionInfo {

    /**
     * Boxed Boolean, so it stays null when the JSON has no connected key; unboxing isConnected()
     * into a boolean would then throw.
     */
    @SerializedName("connected")
    public Boolean isConnected;

    @SerializedName("site")
    public String site;

    @SerializedName("name")
    public String serverLocation;

    @SerializedName("iso_country_code")
    public String serverCountryCode;

    @SerializedName("ip")
    public String ipAddress;

    public final Boolean isConnected() {
        return isConnected;
    }

    public final void setConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    public final String getSite() {
        return site;
    }

    public final void setSite(String site) {
        this.site = site;
    }

    public final String getServerLocation() {
        return serverLocation;
    }

    public final void setServerLocation(String serverLocation) {
        this.serverLocation = serverLocation;
    }

    public final String getServerCountryCode() {
        return serverCountryCode;
    }

    public final void setServerCountryCode(String serverCountryCode) {
        this.serverCountryCode = serverCountryCode;
    }

    public final String getIpAddress() {
        return ipAddress;
    }

    public final void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Treats both a missing site and the literal text "null" as no site: a site of null or "null"
     * gives true, while "" or "us1" gives false.
     */
    public final boolean isSiteNull() {
        if (site == null) {
            return true;
        }
        return "null".equals(site);
    }
}
