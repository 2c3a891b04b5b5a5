package app.vpn.tunnel;

import com.rallerex.co.Co;
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public class ObfuscatedTunnel implements Runnable {

    public volatile boolean running = true;

    public String remoteHost;
    public int remotePort;
    public int localPort;
    public int obfuscationSeed;
    public VpnServiceOperator vpnService;
    public Co obfuscator = Co.create();
    public ByteBuffer remoteInBuffer = ByteBuffer.allocateDirect(Co.bufferSize());
    public ByteBuffer localInBuffer = ByteBuffer.allocateDirect(4096);
    public ByteBuffer localOutBuffer = ByteBuffer.allocateDirect(Co.bufferSize());
    public ByteBuffer remoteOutBuffer = ByteBuffer.allocateDirect(4096);
    public Selector selector = null;

    public CloseListener closeListener;

    /**
     * Guards the protect call so each instance protects its remote socket at most once.
     */
    public boolean socketProtected;

    public ObfuscatedTunnel(String remoteHost,
                            int remotePort,
                            int localPort,
                            VpnServiceOperator vpnService,
                            int obfuscationSeed,
                            CloseListener closeListener) throws UnknownHostException {
        this.localPort = localPort;
        this.remotePort = remotePort;
        this.remoteHost = remoteHost;
        this.vpnService = vpnService;
        this.socketProtected = false;
        this.obfuscationSeed = obfuscationSeed;
        this.closeListener = closeListener;
    }

    @Override
    public void run() {
        InetSocketAddress remoteAddress = null;
        try {
            InetAddress inetAddr = InetAddress.getByName(remoteHost);
            remoteAddress = new InetSocketAddress(inetAddr, remotePort);
        } catch (UnknownHostException e) {
            timber.log.Timber.e(e);
        }

        obfuscator.init(obfuscationSeed);

        DatagramChannel remoteChannel = null;
        DatagramChannel localChannel = null;
        try {
            remoteChannel = DatagramChannel.open();
            remoteChannel.configureBlocking(false);
            remoteChannel.connect(remoteAddress);
            localChannel = DatagramChannel.open();
            // The local channel binds to localPort on the wildcard address, and the remote channel
            // is connected to the single server address.
            localChannel.socket().bind(new InetSocketAddress(localPort));
            localChannel.configureBlocking(false);

            if (!socketProtected) {
                socketProtected = true;
                vpnService.protect(remoteChannel.socket());
            }

            try {
                selector = Selector.open();
                remoteChannel.register(selector, SelectionKey.OP_READ);
                localChannel.register(selector, SelectionKey.OP_READ);
            } catch (IOException e) {
                timber.log.Timber.e(e);
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
            closeQuietly(remoteChannel);
            closeQuietly(localChannel);
            return;
        }

        InetSocketAddress lastClientAddress = null;

        int remoteByteCount = 0;
        // Each pass polls both channels without blocking: receive returns null and read returns 0
        // when nothing is waiting. The pass forwards whatever arrived and then waits in select for
        // up to 2000 ms, so a quiet tunnel still rechecks running at least every 2 seconds.
        while (running) {
            InetSocketAddress clientAddress = null;
            try {
                //receive local packet and send to server
                localInBuffer.clear();
                clientAddress = (InetSocketAddress) localChannel.receive(localInBuffer);
                localInBuffer.flip();

                //receive servers packet and send to local
                remoteInBuffer.clear();
                remoteByteCount = remoteChannel.read(remoteInBuffer);
                remoteInBuffer.flip();
            } catch (IOException e) {
                timber.log.Timber.e(e);
            }

            if (clientAddress != null) {
                int obfSize = obfuscator.obfuscatePacket(localInBuffer, localInBuffer.limit(), remoteOutBuffer);
                if (obfSize > 1500) {
                    timber.log.Timber.e("Obfuscated packet too long: " + obfSize + " Original size: " + localInBuffer.limit());
                }
                if (obfSize > 0) {
                    remoteOutBuffer.limit(obfSize);
                    remoteOutBuffer.position(0);
                    try {
                        remoteChannel.send(remoteOutBuffer, remoteAddress);
                    } catch (IOException e) {
                        timber.log.Timber.e(e);
                    }
                }

                //remember for response
                lastClientAddress = clientAddress;
            }

            if (remoteByteCount > 0) {
                int plainSize = obfuscator.deobfuscatePacket(remoteInBuffer, remoteInBuffer.limit(), localOutBuffer);
                if (plainSize > 0) {
                    localOutBuffer.limit(plainSize);
                    localOutBuffer.position(0);
                    try {
                        localChannel.send(localOutBuffer, lastClientAddress);
                    } catch (IOException e) {
                        timber.log.Timber.e(e);
                    }
                }
            }

            try {
                // The select call only paces the loop, returning when data arrives, when the
                // timeout passes or when stop calls wakeup.
                selector.select(2000L);
            } catch (IOException e) {
                timber.log.Timber.e(e);
            }

        }

        try {
            timber.log.Timber.d("close channels");
            remoteChannel.close();
            localChannel.close();
            // The listener runs only if both channels closed without an IOException.
            if (closeListener != null) {
                closeListener.onClosed();
            }
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
        try {
            if (selector != null) {
                selector.close();
            }
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
        obfuscator.release();
    }

    private static void closeQuietly(DatagramChannel channel) {
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
    }

    public interface CloseListener {
        public void onClosed();
    }


    /**
     * Ends the proxy: the loop sees the flag at once instead of after its select timeout.
     */
    public void stop() {
        // Copies the field into a local so the null check and the wakeup act on the same selector.
        running = false;
        Selector current = selector;
        if (current != null) {
            current.wakeup();
        }
    }
}
