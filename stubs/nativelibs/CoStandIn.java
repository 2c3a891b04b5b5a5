// Stand-in for libco, the native Chameleon packet obfuscation behind com.rallerex.co.Co, which can't be
// had here: the same four operations in Java. Each packet gets a random 4-byte nonce, and its bytes are
// XORed with a keystream drawn from the protocol version and that nonce, so equal packets never look
// alike on the wire and deobfuscatePacket(obfuscatePacket(p)) gives p back. Co.create() hands it out
// when System.loadLibrary("co") fails; VpnServerStandIn uses it for the server side.
package nativelibs;

import com.rallerex.co.Co;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

public class CoStandIn extends Co {
    static final int NONCE_SIZE = 4;
    /** The largest obfuscated packet: a 4096-byte packet and its nonce. */
    public static final int MAX_SIZE = 4096 + NONCE_SIZE;

    private final SecureRandom random = new SecureRandom();
    private int seed;
    private boolean initialized;

    @Override
    public int init(int protocolVersion) {
        seed = protocolVersion;
        initialized = true;
        return 0;
    }

    @Override
    public int release() {
        initialized = false;
        return 0;
    }

    /**
     * Writes the obfuscated packet at the start of dst; returns its size, or -1 when it does not fit
     * or init was not called.
     */
    @Override
    public int obfuscatePacket(ByteBuffer src, int size, ByteBuffer dst) {
        if (!initialized || size < 0 || size + NONCE_SIZE > dst.capacity()) return -1;
        // like the native code, write from the start of dst whatever its limit
        dst.clear();
        int nonce = random.nextInt();
        dst.putInt(0, nonce);
        xor(src, src.position(), size, dst, NONCE_SIZE, nonce);
        return size + NONCE_SIZE;
    }

    /**
     * Writes the original packet at the start of dst; returns its size, or -1 for a packet too short
     * to carry a nonce.
     */
    @Override
    public int deobfuscatePacket(ByteBuffer src, int size, ByteBuffer dst) {
        if (!initialized || size < NONCE_SIZE || size - NONCE_SIZE > dst.capacity()) return -1;
        dst.clear();
        int start = src.position();
        int nonce = src.getInt(start);
        xor(src, start + NONCE_SIZE, size - NONCE_SIZE, dst, 0, nonce);
        return size - NONCE_SIZE;
    }

    private void xor(ByteBuffer src, int from, int length, ByteBuffer dst, int to, int nonce) {
        int state = (seed * 0x9E3779B9) ^ nonce;
        if (state == 0) state = 0x6D2B79F5;
        for (int i = 0; i < length; i++) {
            // xorshift32 keystream
            state ^= state << 13;
            state ^= state >>> 17;
            state ^= state << 5;
            dst.put(to + i, (byte) (src.get(from + i) ^ state));
        }
    }
}
