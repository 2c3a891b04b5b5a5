/*
 * Holds the WireGuard connection settings returned by the API as three fields that Gson fills
 * through their @SerializedName keys: a connection id, an interface map with loosely typed values,
 * and a peer map of strings. The accessors each read one key out of these maps. They turn a
 * missing map, a missing key or a value of the wrong type into an empty string or empty list, so
 * their results are never null. isEmpty reports whether any of the three parts is absent or empty,
 * which callers can check before reading the individual values.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.EmptyList;

import kotlin.collections.CollectionsKt;

import com.google.gson.annotations.SerializedName;

/**
 * WireGuard connection response returned by the API.
 */
public class WireGuardConnectionResponse {

    @SerializedName("ConnectionId")
    public String connectionId;

    @SerializedName("Interface")
    public Map<String, ? extends Object> interfaceData;

    @SerializedName("Peer")
    public Map<String, String> peerData;

    /**
     * Returns true when the connection id, the interface data or the peer data is missing or empty.
     */
    public final boolean isEmpty() {
        String conn = connectionId;
        boolean noConnectionId = conn == null || conn.length() == 0;
        if (noConnectionId) {
            return true;
        }
        Map<String, ? extends Object> data = interfaceData;
        boolean noInterfaceData = data == null || data.isEmpty();
        if (noInterfaceData) {
            return true;
        }
        Map<String, String> peers = peerData;
        return peers == null || peers.isEmpty();
    }

    public final String getConnectionId() {
        return connectionId;
    }

    /**
     * Returns the same map object through an unchecked cast rather than a copy, so writes through
     * the result change this response.
     */
    public final Map<String, Object> getInterfaceData() {
        return (Map<String, Object>) interfaceData;
    }

    /**
     * Only a String under "Address" is returned. A numeric or list value gives "" just like a
     * missing key or a null map.
     */
    public final String getInterfaceAddress() {
        Map<String, ? extends Object> data = interfaceData;
        Object address = data == null ? null : data.get("Address");
        String addressString = address instanceof String ? (String) address : null;
        return addressString == null ? "" : addressString;
    }

    public final List<String> getInterfaceDns() {
        Object dns;
        Map<String, ? extends Object> data = interfaceData;
        if (data == null) {
            dns = null;
        } else {
            dns = data.get("DNS");
        }

        if (dns instanceof String) {
            return CollectionsKt.listOf((String) dns);
        }

        if (dns instanceof List) {
            List<Object> dnsList = (List<Object>) dns; // generified List in Java is List<?>
            List<String> strings = new ArrayList<>();
            for (Object obj : dnsList) {
                if (obj instanceof String) {
                    String element = (String) obj;
                    strings.add(element);
                }
            }
            return strings;
        }

        // Any other type, a missing key or a null map falls through to the shared empty list.
        return (List) EmptyList.INSTANCE;
    }

    public final Map<String, String> getPeerData() {
        return peerData;
    }

    /**
     * Peer values are already typed as strings, so only a null map or absent key needs mapping to
     * "". The two key getters below follow the same rule.
     */
    public final String getPeerEndpoint() {
        Map<String, String> data = this.peerData;
        String endpoint = data == null ? null : data.get("Endpoint");
        return (endpoint == null) ? "" : endpoint;
    }

    public final String getPeerPublicKey() {
        Map<String, String> data = this.peerData;
        String pubKey = data == null ? null : data.get("PublicKey");
        return (pubKey == null) ? "" : pubKey;
    }

    public final String getPeerPresharedKey() {
        Map<String, String> data = this.peerData;
        String presharedKey = data == null ? null : data.get("PresharedKey");
        return (presharedKey == null) ? "" : presharedKey;
    }

    public final void setConnectionId(String val) {
        this.connectionId = val;
    }

    public final void setInterfaceData(Map<String, ? extends Object> val) {
        this.interfaceData = val;
    }

    public final void setPeerData(Map<String, String> val) {
        this.peerData = val;
    }

    public WireGuardConnectionResponse(String connectionId, Map<String, ? extends Object> interfaceData,
            Map<String, String> peerData) {
        this.connectionId = connectionId;
        this.interfaceData = interfaceData;
        this.peerData = peerData;
    }

    /**
     * Each bit of mask discards one argument. Bit 1 clears connectionId, bit 2 clears
     * interfaceData and bit 4 clears peerData. For example, mask 5 keeps only interfaceData.
     */
    public WireGuardConnectionResponse(String connectionId, Map interfaceData, Map peerData, int mask,
            DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : connectionId, (mask & 2) != 0 ? null : interfaceData,
                (mask & 4) != 0 ? null : peerData);
    }

    /**
     * Mask 7 sets all three bits, so every field starts null and an unfilled instance reports
     * isEmpty() as true. Gson can use this no-argument constructor before it assigns the fields.
     */
    public WireGuardConnectionResponse() {
        this(null, null, null, 7, null);
    }
}
