package vpn.wireguard.session;

import app.internal.support.g;

import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionResponse;

import java.util.List;

public final class WireGuardSession {
    public final String connectionId;
    public final String interfaceAddress;
    public final List<String> interfaceDns;
    public final String peerPublicKey;
    public final String privateKey;
    public final String peerEndpoint;
    public final String peerPresharedKey;
    public long createdAtMillis;

    public final String serverHostname;
    public final String serverRegion;

    public WireGuardSession(WireGuardConnectionResponse response, String privateKey, String serverHostname, String serverRegion) {
        if (privateKey == null) {
            g.f("privateKey");
            throw null;
        }
        if (serverHostname == null) {
            g.f("serverHostname");
            throw null;
        }
        String connId = response.getConnectionId();
        if (connId == null) {
            throw new IllegalArgumentException("connectionId shouldn't be empty");
        }
        String ifaceAddr = response.getInterfaceAddress();
        List<String> ifaceDns = response.getInterfaceDns();
        String peerPubKey = response.getPeerPublicKey();
        String peerEp = response.getPeerEndpoint();
        String peerPsk = response.getPeerPresharedKey();
        long createdAt = System.currentTimeMillis();
        if (ifaceAddr == null) {
            g.f("interfaceAddress");
            throw null;
        } else if (ifaceDns == null) {
            g.f("interfaceDns");
            throw null;
        } else if (peerPubKey == null) {
            g.f("peerPublicKey");
            throw null;
        } else if (peerEp == null) {
            g.f("peerEndpoint");
            throw null;
        } else if (peerPsk != null) {
            this.connectionId = connId;
            this.interfaceAddress = ifaceAddr;
            this.interfaceDns = ifaceDns;
            this.peerPublicKey = peerPubKey;
            this.privateKey = privateKey;
            this.peerEndpoint = peerEp;
            this.peerPresharedKey = peerPsk;
            this.createdAtMillis = createdAt;
            this.serverHostname = serverHostname;
            this.serverRegion = serverRegion;
        } else {
            g.f("peerPresharedKey");
            throw null;
        }
    }
}
