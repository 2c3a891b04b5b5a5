// Stand-in for libjnilib, the native helpers behind com.rallerex.vyprvpn.Jnilib, which can't be had
// here: the incoming-DNS check and the socket pair, in Java. Jnilib uses them when
// System.loadLibrary("jnilib") fails.
package nativelibs;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class JnilibStandIn {
    private JnilibStandIn() {
    }

    /**
     * Whether the packet at the buffer's position is an IPv4 UDP datagram from port 53, i.e. a DNS
     * answer coming in from a server.
     */
    public static boolean isPacketIncomingDNS(ByteBuffer bb) {
        int start = bb.position();
        int length = bb.limit() - start;
        if (length < 20) return false;
        int versionAndLength = bb.get(start) & 0xFF;
        if ((versionAndLength >> 4) != 4) return false;
        int headerLength = (versionAndLength & 0x0F) * 4;
        if (headerLength < 20 || length < headerLength + 8) return false;
        if ((bb.get(start + 9) & 0xFF) != 17) return false;
        int sourcePort = ((bb.get(start + headerLength) & 0xFF) << 8) | (bb.get(start + headerLength + 1) & 0xFF);
        return sourcePort == 53;
    }

    /**
     * A connected pair of stream sockets; index 0 and 1 are its two ends.
     */
    public static ParcelFileDescriptor[] createSocketPairDescriptors() throws IOException {
        return ParcelFileDescriptor.createSocketPair();
    }
}
