/*
 * Per-connection TCP state for the local tunnel: sequence numbers, status, socket channel and
 * selection key. Instances live in a static LRU cache of 50 entries keyed by string. closeTcb
 * closes the channel and removes the entry. closeEvicted closes the channel of an entry the cache
 * is already dropping.
 */
package com.rallerex.vypervpn.vpncontroller.localvpn;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Map;

import app.vpn.dns.IpPacket;

public class TCB {
  /**
   * Synchronize on cache when using it, as closeTcb does; LinkedHashMap is not thread-safe, and in
   * access order even get changes it.
   */
  public static final LRUCache<String, TCB> cache = new LRUCache<>(50, TCB::closeEvicted);

  public enum TCBStatus {
    SYN_RECEIVED,
    ESTABLISHED,
    CLOSE_WAIT,
    LAST_ACK
  }

  public String key;
  public long mySequenceNum;
  public long theirSequenceNum;
  public TCBStatus status;
  public IpPacket packet;
  public SocketChannel channel;
  public boolean closing;
  public SelectionKey selectionKey;

  public TCB(String key, long mySequenceNum, long theirAcknowledgementNum,
      long theirSequenceNum, long packetId, SocketChannel channel, IpPacket referencePacket) {
    this.key = key;
    this.mySequenceNum = mySequenceNum;
    this.theirSequenceNum = theirSequenceNum;
    this.channel = channel;
    this.packet = referencePacket;

    // Every new block starts in SYN_RECEIVED.
    this.status = TCBStatus.SYN_RECEIVED;
  }

  public static void closeTcb(TCB tcb) {
    try {
      // Close errors are ignored so the entry is still removed from the cache.
      tcb.channel.close();
    } catch (IOException e) {
      // ignore
    }

    synchronized (cache) {
      cache.remove(tcb.key);
    }
  }

  /**
   * Only closes the channel, because removeEldestEntry returns true right after calling this and
   * the map removes the entry itself.
   */
  public static void closeEvicted(Map.Entry<String, TCB> tcbEntry) {
    TCB tcb = tcbEntry.getValue();
    try {
      tcb.channel.close();
    } catch (IOException e) {
      // ignore
    }
  }
}
