/*
 * Android VpnService that runs a local tunnel for the kill switch or content blocker. establishVpn
 * builds the tun interface once and keeps it in tunInterface. TunPumpRunnable then moves packets
 * between that descriptor and per-protocol queues drained by the static worker threads, and
 * returns written buffers to PacketPool. stop interrupts the static threads and closes the tunnel,
 * and onDestroy closes it too. The binder from onBind turns a system teardown transaction into a
 * message on the controller's Messenger.
 */
package com.rallerex.vypervpn.vpncontroller.localvpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;

import app.vpn.cache.ResourceUtilsKt;
import app.vpn.control.VpnController;
import app.vpn.comm.DnsFilter;
import app.vpn.dns.IpPacket;
import app.vpn.client.core.pool.PacketPool;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import common.shared.util.net.ext.AppExtensionsKt;

public class LocalVpnServiceOperator extends VpnService {
  /**
   * These threads are static, so they are shared by every instance of the service and stay set
   * until stop clears them.
   */
  public static Thread tcpThread;
  public static Thread vpnThread;
  public static Thread udpThread;
  public static Thread tunReaderThread;
  public static Thread tunWriterThread;

  public ParcelFileDescriptor tunInterface = null;
  public VpnController controller;
  public Messenger messenger;
  public DnsFilter packetHandler;

  public enum Feature {
    KILL_SWITCH, CONTENT_BLOCKER
  }

  public static class VpnServiceBinder extends Binder {
    /**
     * Held weakly so an outstanding binder does not keep a destroyed service reachable; once it is
     * cleared, the transaction is ignored but still reports success.
     */
    public WeakReference<LocalVpnServiceOperator> operatorRef;

    public VpnServiceBinder(LocalVpnServiceOperator operator) {
      super();
      operatorRef = new WeakReference<>(operator);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // if logout from system screen, post disconnect event
        case IBinder.LAST_CALL_TRANSACTION: {
          LocalVpnServiceOperator operator = operatorRef.get();
          if (operator == null) {
            return true;
          }

          // prepare returns null while this app still holds VPN consent, so the branches send
          // different message codes: 2 while consent remains, 1 once it is gone, both with arg1
          // set to 1.
          Intent vpnIntent = VpnService.prepare(operator.controller.context);
          if (vpnIntent == null) {
            try {
              operator.messenger.send(Message.obtain(null, 2, 1, 0));
            } catch (RemoteException e) {
              timber.log.Timber.e("Remote Exception in stopping LocalVpnService by SYSTEM_DISCONNECT_EVENT");
            }
          } else { //Revoke from SystemScreen
            try {
              operator.messenger.send(Message.obtain(null, 1, 1, 0));
            } catch (RemoteException e) {
              timber.log.Timber.e("Remote Exception in stopping LocalVpnService by SYSTEM_DISCONNECT_EVENT");
            }
          }
          return true;
        }
        default: return super.onTransact(code, data, reply, flags);
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service after it is killed, passing a null
    // intent, which this method never reads.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    closeTunnel();
    timber.log.Timber.w("Stopped");
  }

  /**
   * tunInterface is reset to null after closing so a later establishVpn builds a new interface
   * instead of skipping.
   */
  public final void closeTunnel() {
    PacketPool.buffers.clear();
    try {
      if (tunInterface != null) {
        tunInterface.close();
        tunInterface = null;
      }
    } catch (IOException e) {
      timber.log.Timber.e(e);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new VpnServiceBinder(this);
  }

  public final void establishVpn(Set<String> dnsServers, Feature feature) {
    try {
      // Does nothing when a tunnel already exists, so repeated calls keep the first interface and
      // its settings.
      if (tunInterface == null) {
        Builder builder = new Builder();
        controller.processConfig.prepare();
        builder.addAddress("10.0.0.1", 24);

        // default route to map all connection to tun
        builder.addRoute("0.0.0.0", 0);

        InetAddress localDns = AppExtensionsKt.getLocalDnsAddress();
        if (localDns != null) {
          // The local DNS address is turned into a network address and also routed as a /24 into
          // the tunnel; a null result skips that route.
          String localDnsLogical = AppExtensionsKt.toNetworkAddress(localDns.getHostAddress());
          timber.log.Timber.d(localDnsLogical);
          if (localDnsLogical != null) {
            builder.addRoute(localDnsLogical, 24);
          }
        }
        // DNS servers are set only for the content blocker; for the kill switch dnsServers is
        // never read.
        if (feature == Feature.CONTENT_BLOCKER) {
          for (String dns : dnsServers) {
            timber.log.Timber.d("adding DNS %s", dns);
            builder.addDnsServer(dns);
          }
        }

        // The general session name is the default and is replaced by the feature-specific one for
        // either feature.
        String sessionName = controller.listener.getSessionName();

        if (feature == Feature.KILL_SWITCH) {
          sessionName = controller.listener.getKillSwitchSessionName();
        } else if (feature == Feature.CONTENT_BLOCKER) {
          sessionName = controller.listener.getContentBlockerSessionName();
        }

        // establish returns null when the app is not prepared for VPN, and that case is reported
        // with the same event as an exception below.
        tunInterface = builder.setSession(sessionName).setConfigureIntent(null).establish();
        if (tunInterface == null) {
          controller.notifyListeners(VpnControllerEventListener.VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null);
        }
      }
    } catch (Exception e) {
      timber.log.Timber.e(e, "Error in local vpn create %s", e.getMessage());
      controller.notifyListeners(VpnControllerEventListener.VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null);
    }
  }

  /**
   * Single-thread pump for both directions: each pass reads at most one packet from tun into the
   * UDP or TCP queue, then writes at most one queued buffer back to tun.
   */
  public static class TunPumpRunnable implements Runnable {
    public FileDescriptor tunFileDescriptor;
    public ConcurrentLinkedQueue<IpPacket> udpQueue;
    public ConcurrentLinkedQueue<IpPacket> tcpQueue;
    public ConcurrentLinkedQueue<ByteBuffer> outputQueue;

    public TunPumpRunnable(FileDescriptor tunFileDescriptor,
                    ConcurrentLinkedQueue<IpPacket> udpQueue,
                    ConcurrentLinkedQueue<IpPacket> tcpQueue,
                    ConcurrentLinkedQueue<ByteBuffer> outputQueue) {
      this.tunFileDescriptor = tunFileDescriptor;
      this.udpQueue = udpQueue;
      this.tcpQueue = tcpQueue;
      this.outputQueue = outputQueue;
    }

    @Override
    public void run() {
      FileChannel in = new FileInputStream(tunFileDescriptor).getChannel();
      FileChannel out = new FileOutputStream(tunFileDescriptor).getChannel();
      ByteBuffer bufferToNetwork = null;
      // Starts true so the first pass acquires a buffer; after an empty read or an unknown packet
      // it is false, and the next read overwrites that same buffer.
      boolean dataSent = true;
      try  {
        // stop() ends this loop: its interrupt is seen either by Thread.interrupted here or as
        // InterruptedException from sleep.
        while (!Thread.interrupted()) {
          boolean dataReceived;
          // A buffer that was not queued is reused instead of taking a new one from the pool
          if (dataSent) {
            bufferToNetwork = PacketPool.acquire();
          } else {
            bufferToNetwork.clear();
          }

          // Handle data from tun to udp/tcp
          int readBytes = in.read(bufferToNetwork);
          if (readBytes > 0) {
            dataSent = true;
            // flip makes the bytes just read readable from position 0 before IpPacket parses them.
            bufferToNetwork.flip();

            IpPacket packet = new IpPacket(bufferToNetwork);
            if (packet.isUdp) {
              timber.log.Timber.d("UDP packet");
              Thread udpWorker = udpThread;
              // A worker is started on the first packet of its protocol, and only if one is
              // assigned and not yet running.
              if (udpWorker != null && !udpWorker.isAlive()) {
                udpWorker.start();
              }
              udpQueue.offer(packet);
            } else if (packet.isTcp) {
              timber.log.Timber.d("TCP packet");
              Thread tcpWorker = tcpThread;
              if (tcpWorker != null && !tcpWorker.isAlive()) {
                tcpWorker.start();
              }
              tcpQueue.offer(packet);
            } else {
              timber.log.Timber.d("Unknown Output packet");
              dataSent = false;
            }
          } else {
            dataSent = false;
          }

          // Handle data from udp/tcp to tun
          ByteBuffer bufferFromNetwork = outputQueue.poll();
          if (bufferFromNetwork != null) {
            // Buffers are queued with their position at the end of the data, so flip limits the
            // write to those bytes; the loop repeats because a channel write may be partial.
            bufferFromNetwork.flip();
            while (bufferFromNetwork.hasRemaining()) {
              out.write(bufferFromNetwork);
            }
            // There is nothing else to do with this buffer. Return it to the pool
            PacketPool.release(bufferFromNetwork);
            dataReceived = true;
          } else {
            dataReceived = false;
          }

          // Sleep if nothing doing
          if (!dataSent && !dataReceived) {
            Thread.sleep(10);
          }
        }
      } catch (InterruptedException e) {
        // stopping
        timber.log.Timber.w("Stopping");
      } catch (IOException e) {
        // An I/O error ends the pump and is logged to every planted Timber tree.
        String message = e.toString();
        java.util.List<timber.log.Timber.Tree> trees = timber.log.Timber.forest();
        for (timber.log.Timber.Tree tree : trees) {
          tree.e(e, message);
        }
      } finally {
        // Both channels are closed however the loop ends.
        ResourceUtilsKt.closeQuietly(in);
        ResourceUtilsKt.closeQuietly(out);
      }
    }
  }


  /**
   * Ends local blocking: the packet threads are interrupted and the tunnel closed.
   */
  public final void stop() {
    // Every static thread is interrupted, then the references are cleared so TunPumpRunnable no
    // longer finds workers to start.
    for (Thread thread : new Thread[]{vpnThread, tcpThread, udpThread, tunReaderThread, tunWriterThread}) {
      if (thread != null) {
        thread.interrupt();
      }
    }
    vpnThread = null;
    tcpThread = null;
    udpThread = null;
    tunReaderThread = null;
    tunWriterThread = null;
    closeTunnel();
  }
}
