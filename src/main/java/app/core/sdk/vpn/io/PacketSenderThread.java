/*
 * Sends the device's UDP packets to their destinations through protected DatagramChannels, one per
 * flow key of destination address, destination port and source port. The first packet of a flow
 * connects a channel and registers it for reading on a selector shared with BufferReceiverThread.
 * It attaches itself, addresses swapped, so answers can be given headers. Channels stay in an LRU
 * cache for later packets of the same flow, and every channel in the cache is closed when the
 * thread stops.
 */
package app.core.sdk.vpn.io;

import android.net.VpnService;

import com.rallerex.vypervpn.vpncontroller.localvpn.LRUCache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.vpn.dns.IpPacket;

/**
 * Sends the UDP packets read from the local tun interface out through protected sockets, one
 * datagram channel per flow; BufferReceiverThread reads the answers.
 */
public final class PacketSenderThread extends Thread {
    private final ConcurrentLinkedQueue<IpPacket> inputQueue;
    private final Selector selector;
    private final VpnService vpnService;
    /**
     * Holds up to 50 entries, as passed to the cache. The callback closes the channel of any entry
     * handed to it.
     */
    private final LRUCache<String, DatagramChannel> channels = new LRUCache<>(50, entry -> {
        try {
            entry.getValue().close();
        } catch (IOException ignored) {
            // closing anyway
        }
    });

    public PacketSenderThread(ConcurrentLinkedQueue<IpPacket> inputQueue, Selector selector, VpnService vpnService) {
        super("PacketSenderThread");
        this.inputQueue = inputQueue;
        this.selector = selector;
        this.vpnService = vpnService;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                IpPacket packet = inputQueue.poll();
                if (packet == null) {
                    Thread.sleep(10);
                    continue;
                }
                InetAddress destination = packet.ip4Header.destinationAddress;
                int destinationPort = packet.udpHeader.destinationPort;
                String key = destination.getHostAddress() + ":" + destinationPort + ":" + packet.udpHeader.sourcePort;
                DatagramChannel channel = channels.get(key);
                if (channel == null) {
                    channel = DatagramChannel.open();
                    // VpnService.protect keeps the socket's own traffic out of the VPN, so it does
                    // not return through the tun interface.
                    vpnService.protect(channel.socket());
                    try {
                        channel.connect(new InetSocketAddress(destination, destinationPort));
                    } catch (IOException e) {
                        // A flow that cannot connect gets no channel, and its packet is dropped.
                        channel.close();
                        continue;
                    }
                    // A channel must be non-blocking before it can be registered with a selector.
                    channel.configureBlocking(false);
                    // the stored packet answers go out as: its addresses swapped
                    packet.swapAddresses();
                    // register waits while BufferReceiverThread is blocked in select, so wakeup
                    // frees the selector first.
                    selector.wakeup();
                    channel.register(selector, SelectionKey.OP_READ, packet);
                    channels.put(key, channel);
                }
                ByteBuffer payload = packet.buffer;
                try {
                    while (payload.hasRemaining()) channel.write(payload);
                } catch (IOException e) {
                    // Dropping the failed channel from the cache means the flow's next packet
                    // opens a new one.
                    channels.remove(key);
                    channel.close();
                }
            }
        } catch (InterruptedException e) {
            // stopping
        } catch (IOException e) {
            timber.log.Timber.e(e);
        } finally {
            for (DatagramChannel channel : channels.values()) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
        }
    }
}
