package com.rallerex.vyprvpn;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Native helpers from libjnilib.so.
 */
public class Jnilib {
    static {
        /* Loads libjnilib.so */
        try {
        System.loadLibrary("jnilib");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // No libjnilib on this host: the methods below use the Java stand-in instead.
            nativeLoaded = false;
        }
    }

    public static boolean nativeLoaded;

    /**
     * A connected socket pair, from the native library or its stand-in.
     */
    public static ParcelFileDescriptor[] createDescriptorPair() throws IOException {
        return nativeLoaded ? createSocketPairDescriptors() : nativelibs.JnilibStandIn.createSocketPairDescriptors();
    }

    /**
     * Whether the packet is a DNS answer coming in, checked natively or by the stand-in.
     */
    public static boolean isIncomingDns(ByteBuffer bb) {
        return nativeLoaded ? isPacketIncomingDNS(bb) : nativelibs.JnilibStandIn.isPacketIncomingDNS(bb);
    }
    
    /**
     * Wraps the native socket pair in ParcelFileDescriptors.
     * @return Socket Pair, or null if the native call returned none
     * @throws IOException - Declared for callers; adopting the descriptors does not throw it
     */
	public static ParcelFileDescriptor[] createSocketPairDescriptors() throws IOException {
		int[] sockets = createSocketPair();
		if (sockets == null) {
			return null;
		} else {
			// Entries 0 and 1 of the native array become the two ends of the pair, in the same
			// order.
			return new ParcelFileDescriptor[] {ParcelFileDescriptor.adoptFd(sockets[0]), ParcelFileDescriptor.adoptFd(sockets[1])};
		}
	}
	
    /**
     * Returns whether the packet in the buffer is an incoming DNS packet.
     */
	public static native boolean isPacketIncomingDNS(ByteBuffer bb);
	
    /**
     * Returns the raw descriptors of a socket pair, or null, which createSocketPairDescriptors
     * passes on as null.
     */
    public static native int[] createSocketPair();
}
