/*
 * Builds a session record from a server connection response plus the locally held private key and
 * the chosen server's hostname and region. The constructor checks every required field first and
 * assigns nothing until all have passed, so a constructed object never holds a null in those
 * fields. A missing connectionId raises IllegalArgumentException, while other missing values raise
 * the null-parameter error that names the field.
 */
package vpn.wireguard.session;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionResponse;

import java.util.List;

public final class WireGuardSession {
    public final String connectionId;
    public final String interfaceAddress;
    /**
     * The list from the response is stored as the same reference, not copied.
     */
    public final List<String> interfaceDns;
    public final String peerPublicKey;
    public final String privateKey;
    public final String peerEndpoint;
    public final String peerPresharedKey;
    /**
     * Not final, unlike the other fields; it is set to the wall-clock time at construction.
     */
    public long createdAtMillis;

    public final String serverHostname;
    /**
     * Not null-checked in the constructor, so this may be null.
     */
    public final String serverRegion;

    /**
     * A null response fails at the first getter call, before any field check.
     */
    public WireGuardSession(WireGuardConnectionResponse response, String privateKey, String serverHostname, String serverRegion) {
        if (privateKey == null) {
            // checkNotNullParameter throws a NullPointerException naming the parameter, so the
            // throw null after it is not reached.
            Intrinsics.checkNotNullParameter(null, "privateKey");
            throw null;
        }
        if (serverHostname == null) {
            Intrinsics.checkNotNullParameter(null, "serverHostname");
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
        // The timestamp is read before the remaining checks, but it is only stored once every
        // check has passed.
        long createdAt = System.currentTimeMillis();
        if (ifaceAddr == null) {
            Intrinsics.checkNotNullParameter(null, "interfaceAddress");
            throw null;
        } else if (ifaceDns == null) {
            Intrinsics.checkNotNullParameter(null, "interfaceDns");
            throw null;
        } else if (peerPubKey == null) {
            Intrinsics.checkNotNullParameter(null, "peerPublicKey");
            throw null;
        } else if (peerEp == null) {
            Intrinsics.checkNotNullParameter(null, "peerEndpoint");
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
            Intrinsics.checkNotNullParameter(null, "peerPresharedKey");
            throw null;
        }
    }
}
