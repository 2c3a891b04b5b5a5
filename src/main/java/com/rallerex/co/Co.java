package com.rallerex.co;

import java.nio.ByteBuffer;

public class Co {
  static {
    // The native methods below can only be called after this library has loaded with the class.
    System.loadLibrary("co"); //$NON-NLS-1$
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
