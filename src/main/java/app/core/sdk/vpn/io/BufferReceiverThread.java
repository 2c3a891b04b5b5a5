/*
 * Reads the UDP answers to the flows PacketSenderThread opened, one connected DatagramChannel per
 * flow, selected on a shared selector. Each answer is read in behind 28 bytes of header room. IPv4
 * and UDP headers are then written in front of it from the flow's stored packet, whose addresses
 * are already swapped. Answers from port 53 go through the DNS filter first. A blocked one is
 * released here, and the filter later calls back through onPacketQueued or onPacketDropped to send
 * it on. While it runs, this thread is the filter's packet listener.
 */
package app.core.sdk.vpn.io;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.vpn.client.core.pool.PacketPool;
import app.vpn.comm.DnsFilter;
import app.vpn.dns.DnsPacket;
import app.vpn.dns.IpPacket;

/**
 * Reads the UDP answers to the flows PacketSenderThread opened and queues them, as packets, for
 * the tun interface. DNS answers for blocked domains are held back: the filter's choice later
 * answers them "no such domain" or passes them on.
 */
public final class BufferReceiverThread extends Thread implements DnsFilter.DnsPacketListener {
    /**
     * 20 bytes of IPv4 header with no options plus 8 bytes of UDP header, so the payload starts at
     * offset 28.
     */
    static final int HEADER_SIZE = 20 + 8;

    private final ConcurrentLinkedQueue<ByteBuffer> outputQueue;
    private final Selector selector;
    private final DnsFilter dnsFilter;

    public BufferReceiverThread(ConcurrentLinkedQueue<ByteBuffer> outputQueue, Selector selector, DnsFilter dnsFilter) {
        super("BufferReceiverThread");
        this.outputQueue = outputQueue;
        this.selector = selector;
        this.dnsFilter = dnsFilter;
    }

    @Override
    public void run() {
        // Registering here means the filter's later decisions are queued by this running thread's
        // output queue.
        if (dnsFilter != null) dnsFilter.dnsPacketListener = this;
        try {
            while (!isInterrupted()) {
                if (selector.select(100) == 0) continue;
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    if (!key.isValid() || !key.isReadable()) continue;
                    ByteBuffer buffer = PacketPool.acquire();
                    buffer.position(HEADER_SIZE);
                    int read;
                    try {
                        read = ((DatagramChannel) key.channel()).read(buffer);
                    } catch (IOException e) {
                        timber.log.Timber.e(e);
                        PacketPool.release(buffer);
                        continue;
                    }
                    // Zero or a negative count gives nothing to send on, so the buffer goes
                    // straight back to the pool.
                    if (read <= 0) {
                        PacketPool.release(buffer);
                        continue;
                    }
                    IpPacket reference = (IpPacket) key.attachment();
                    writeUdpPacket(buffer, reference, read);
                    buffer.position(HEADER_SIZE + read);
                    // The reference's addresses are swapped, so its source port is the remote
                    // port: port 53 marks a DNS answer.
                    if (reference.udpHeader.sourcePort == 53 && dnsFilter != null && blocked(buffer, HEADER_SIZE + read)) {
                        PacketPool.release(buffer);
                        continue;
                    }
                    outputQueue.offer(buffer);
                }
            }
        } catch (IOException e) {
            timber.log.Timber.e(e);
        } finally {
            // The listener is cleared only if it is still this thread, so a newer thread's
            // registration is kept.
            if (dnsFilter != null && dnsFilter.dnsPacketListener == this) dnsFilter.dnsPacketListener = null;
        }
    }

    private boolean blocked(ByteBuffer buffer, int length) {
        // The duplicate has its own position and limit, so the buffer queued later keeps its
        // position at the packet's end.
        ByteBuffer packet = buffer.duplicate();
        packet.position(0);
        packet.limit(length);
        try {
            // A packet that fails to parse as DNS counts as not blocked and is sent on.
            return dnsFilter.shouldBlock(new DnsPacket(packet));
        } catch (Exception e) {
            return false;
        }
    }

    /** A blocked answer is sent on as "no such domain". */
    @Override
    public void onPacketQueued(DnsPacket packet) {
        packet.makeResponse();
        queue(packet);
    }

    /** An allowed answer is sent on unchanged. */
    @Override
    public void onPacketDropped(DnsPacket packet) {
        queue(packet);
    }

    private void queue(DnsPacket packet) {
        ByteBuffer buffer = PacketPool.acquire();
        // Copying from position 0 takes the whole packet, headers included, up to the source's
        // limit, and leaves the new buffer's position at its end.
        ByteBuffer source = packet.buffer.duplicate();
        source.position(0);
        buffer.put(source);
        outputQueue.offer(buffer);
    }

    /** Writes IPv4 and UDP headers for an answer to the reference flow, whose addresses are already swapped. */
    static void writeUdpPacket(ByteBuffer buffer, IpPacket reference, int payloadSize) {
        // The total counts both headers: a 100-byte payload gives 28 + 100 = 128.
        int totalLength = HEADER_SIZE + payloadSize;
        // 0x45 is IPv4 with a 5-word (20-byte) header; after it come TOS 0, then ID, flags and
        // fragment offset all zero, TTL 64 and protocol 17 (UDP).
        buffer.put(0, (byte) 0x45);
        buffer.put(1, (byte) 0);
        buffer.putShort(2, (short) totalLength);
        buffer.putInt(4, 0);
        buffer.put(8, (byte) 64);
        buffer.put(9, (byte) 17);
        // The checksum field must be zero while the header's ten 16-bit words are summed.
        buffer.putShort(10, (short) 0);
        putAddress(buffer, 12, reference.ip4Header.sourceAddress);
        putAddress(buffer, 16, reference.ip4Header.destinationAddress);
        int sum = 0;
        for (int i = 0; i < 20; i += 2) sum += buffer.getShort(i) & 0xFFFF;
        while (sum >> 16 > 0) sum = (sum & 0xFFFF) + (sum >> 16);
        buffer.putShort(10, (short) ~sum);
        // The reference is already swapped, so its source port is the remote sender and its
        // destination port is the device's.
        buffer.putShort(20, (short) reference.udpHeader.sourcePort);
        buffer.putShort(22, (short) reference.udpHeader.destinationPort);
        buffer.putShort(24, (short) (8 + payloadSize));
        // an IPv4 UDP checksum of zero means "none"
        buffer.putShort(26, (short) 0);
    }

    private static void putAddress(ByteBuffer buffer, int index, InetAddress address) {
        byte[] bytes = address.getAddress();
        // Only the first four bytes are written, which holds the IPv4 layout this header uses.
        for (int i = 0; i < 4; i++) buffer.put(index + i, bytes[i]);
    }
}
