package com.rallerex.co;

import java.nio.ByteBuffer;

public class Co {
  static {
    // The native methods below can only be called after this library has loaded with the class.
    try {
    System.loadLibrary("co"); //$NON-NLS-1$
      nativeLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      // No libco on this host: create() and bufferSize() hand out the Java stand-in instead.
      nativeLoaded = false;
    }
  }

  public static boolean nativeLoaded;

  /**
   * An obfuscator: the native one, or its Java stand-in when libco is absent.
   */
  public static Co create() {
    return nativeLoaded ? new Co() : new nativelibs.CoStandIn();
  }

  /**
   * The largest obfuscated packet, for sizing buffers.
   */
  public static int bufferSize() {
    return nativeLoaded ? maxSize() : nativelibs.CoStandIn.MAX_SIZE;
  }

  public long connectionPtr;
  {
    connectionPtr = 0;
  }

  @Override
  public void finalize() {
    release();
  }

  public native int init(int protocol_version);
  public native int release();
  public native int obfuscatePacket(ByteBuffer src, int size, ByteBuffer dst);
  public native int deobfuscatePacket(ByteBuffer src, int size, ByteBuffer dst);

  public static native int maxSize();
}
