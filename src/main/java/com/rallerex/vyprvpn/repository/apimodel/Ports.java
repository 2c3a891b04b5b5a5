/*
 * Holds the udp key as a list of integer lists. It starts empty, so an absent key yields an empty
 * outer list rather than null.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Ports {

    @SerializedName("udp")
    public List<List<Integer>> udp = new ArrayList<>();

    public List<List<Integer>> getUdp() {
        return udp;
    }

    public void setUdp(List<List<Integer>> udp) {
        this.udp = udp;
    }
}
