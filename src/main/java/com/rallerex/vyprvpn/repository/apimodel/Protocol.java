/*
 * Pairs an IP string with a Ports object for one protocol entry; ProtocolConfig holds up to four
 * of these, and any of them may have null ports.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public class Protocol {

    @SerializedName("ports")
    public Ports ports;

    @SerializedName("ip")
    public String ip;

    public String getIp() {
        return ip;
    }

    public Ports getPorts() {
        return ports;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPorts(Ports ports) {
        this.ports = ports;
    }

}
