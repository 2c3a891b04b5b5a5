/*
 * Describes one server location as Gson reads it: name and region fields, address fields such as
 * hostname and ip, supported protocol names, a nested ProtocolConfig with per-protocol details,
 * and coordinates. Every field is public and is also reached through a getter and usually a
 * setter, so both paths read or replace the same value. The class does no validation. Any key
 * missing from the JSON leaves its field null, except protocols, which starts as an empty list.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("name")
    public String name;

    @SerializedName("region")
    public String region;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("hostname")
    public String hostname;

    /**
     * Stored as a String rather than a number, exactly as the JSON supplies it.
     */
    @SerializedName("rank")
    public String rank;

    @SerializedName("hub")
    public String hub;

    @SerializedName("basename")
    public String basename;

    @SerializedName("ip")
    public String ip;

    /**
     * Starts empty, so a location whose JSON has no protocols key returns an empty list rather
     * than null; setProtocols(null) undoes that.
     */
    @SerializedName("protocols")
    public List<String> protocols = new ArrayList<>();

    /**
     * serverId has a getter but no setter, so after parsing it can only be changed through the
     * public field.
     */
    @SerializedName("serverid")
    public String serverId;

    @SerializedName("server_type")
    public String serverType;

    @SerializedName("protocol_config")
    public ProtocolConfig protocolConfig;

    /**
     * Boxed Double, so an absent coordinate stays null rather than 0.0; unboxing it without a null
     * check throws.
     */
    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    public String getBasename() {
        return basename;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getHostname() {
        return hostname;
    }

    public String getHub() {
        return hub;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public ProtocolConfig getProtocolConfig() {
        return protocolConfig;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this location.
     */
    public List<String> getProtocols() {
        return protocols;
    }

    public String getRank() {
        return rank;
    }

    public String getRegion() {
        return region;
    }

    public String getServerType() {
        return serverType;
    }

    public void setBasename(String basename) {
        this.basename = basename;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setHub(String hub) {
        this.hub = hub;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtocolConfig(ProtocolConfig protocolConfig) {
        this.protocolConfig = protocolConfig;
    }

    public void setProtocols(List<String> protocols) {
        this.protocols = protocols;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getServerId() {
        return serverId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
