/*
 * Plays the remote end of TCP connections the device opens through the tun interface. One thread
 * takes parsed packets from the input queue and looks up or creates a TCB keyed by the destination
 * address, destination port and source port. It drives a handshake, data and close state machine,
 * writing the device's data to a protected non-blocking socket. Sockets are registered on a
 * selector shared with BufferReaderThread, which completes pending connects and sends the
 * destination's data back. Both threads change a TCB only under its lock. Replies are pooled
 * buffers queued for the tun interface, positioned at their packet's end.
 */
package app.core.sdk.vpn.io;

import android.net.VpnService;

import com.rallerex.vypervpn.vpncontroller.localvpn.TCB;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.vpn.client.core.pool.PacketPool;
import app.vpn.dns.IpPacket;
import app.vpn.dns.TcpHeader;

/**
 * Plays the remote end of each TCP connection the tun interface opens: it opens a protected socket to
 * the real destination, answers the handshake, forwards the data and the closing; BufferReaderThread
 * carries the destination's data back.
 */
public final class PacketRelayThread extends Thread {
    /**
     * 20 bytes of IPv4 header plus 20 bytes of TCP header with no options.
     */
    static final int HEADER_SIZE = 20 + 20;

    private final ConcurrentLinkedQueue<IpPacket> inputQueue;
    private final ConcurrentLinkedQueue<ByteBuffer> outputQueue;
    private final Selector selector;
    private final VpnService vpnService;
    private final Random random = new Random();

    public PacketRelayThread(ConcurrentLinkedQueue<IpPacket> inputQueue, ConcurrentLinkedQueue<ByteBuffer> outputQueue,
                             Selector selector, VpnService vpnService) {
        super("PacketRelayThread");
        this.inputQueue = inputQueue;
        this.outputQueue = outputQueue;
        this.selector = selector;
        this.vpnService = vpnService;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                IpPacket packet = inputQueue.poll();
                if (packet == null) {
                    // An empty queue is polled every 10 ms. An interrupt during the sleep ends the
                    // loop through the InterruptedException handler.
                    Thread.sleep(10);
                    continue;
                }
                ByteBuffer payload = packet.buffer;
                // The payload is detached from the packet, which a new TCB may keep, so it can be
                // handed back to the pool once at the bottom whatever branch runs.
                packet.buffer = null;
                ByteBuffer response = PacketPool.acquire();
                InetAddress destination = packet.ip4Header.destinationAddress;
                TcpHeader header = packet.tcpHeader;
                String key = destination.getHostAddress() + ":" + header.destinationPort + ":" + header.sourcePort;
                TCB tcb;
                synchronized (TCB.cache) {
                    tcb = TCB.cache.get(key);
                }
                if (tcb == null) {
                    initializeConnection(key, destination, header.destinationPort, packet, header, response);
                } else if (header.isSYN()) {
                    // a repeated SYN: answer it again with the same SYN-ACK, once it has been sent
                    synchronized (tcb) {
                        // A SYN-ACK exists only once the status is SYN_RECEIVED on a connected
                        // socket. It took one sequence number, so it is rebuilt from mySequenceNum
                        // - 1: a SYN-ACK sent at 1000 left 1001, and 1000 is re-sent.
                        if (tcb.status == TCB.TCBStatus.SYN_RECEIVED && tcb.channel.isConnected()) {
                            packet.swapAddresses();
                            packet.buildTcpPacket(response, (byte) (TcpHeader.SYN | TcpHeader.ACK), tcb.mySequenceNum - 1, tcb.theirSequenceNum, 0);
                            queue(response, 0);
                        } else {
                            PacketPool.release(response);
                        }
                    }
                } else if (header.isRST()) {
                    // A reset from the device closes the connection with no reply, so the reply
                    // buffer goes unused.
                    TCB.closeTcb(tcb);
                    PacketPool.release(response);
                } else if (header.isFIN()) {
                    processFin(tcb, header, response);
                } else if (header.isACK()) {
                    processAck(tcb, header, payload, response);
                } else {
                    PacketPool.release(response);
                }
                if (payload != null) PacketPool.release(payload);
            }
        } catch (InterruptedException e) {
            // stopping
        } catch (IOException e) {
            timber.log.Timber.e(e);
        } finally {
            // When the thread stops, every relayed socket is closed and the cache is emptied.
            synchronized (TCB.cache) {
                for (TCB tcb : TCB.cache.values()) {
                    try {
                        tcb.channel.close();
                    } catch (IOException ignored) {
                        // closing anyway
                    }
                }
                TCB.cache.clear();
            }
        }
    }

    private void initializeConnection(String key, InetAddress destination, int port, IpPacket packet, TcpHeader header,
                                      ByteBuffer response) throws IOException {
        packet.swapAddresses();
        if (!header.isSYN()) {
            // not a connection we know: reset it
            packet.buildTcpPacket(response, (byte) TcpHeader.RST, 0, header.sequenceNumber + 1, 0);
            queue(response, 0);
            return;
        }
        SocketChannel channel = SocketChannel.open();
        channel.configureBlocking(false);
        // VpnService.protect keeps this socket's own traffic outside the VPN, so it does not loop
        // back into the tun interface.
        vpnService.protect(channel.socket());
        // The starting sequence number is random in 0..32767, since Short.MAX_VALUE + 1 is the
        // exclusive bound.
        TCB tcb = new TCB(key, random.nextInt(Short.MAX_VALUE + 1), header.sequenceNumber,
                header.sequenceNumber + 1, header.acknowledgementNumber, channel, packet);
        synchronized (TCB.cache) {
            TCB.cache.put(key, tcb);
        }
        try {
            // A non-blocking connect that finishes at once lets the SYN-ACK go out right away.
            if (channel.connect(new InetSocketAddress(destination, port))) {
                tcb.status = TCB.TCBStatus.SYN_RECEIVED;
                packet.buildTcpPacket(response, (byte) (TcpHeader.SYN | TcpHeader.ACK), tcb.mySequenceNum, tcb.theirSequenceNum, 0);
                tcb.mySequenceNum++;
                queue(response, 0);
            } else {
                // BufferReaderThread answers the SYN once the connection completes
                selector.wakeup();
                tcb.selectionKey = channel.register(selector, SelectionKey.OP_CONNECT, tcb);
                PacketPool.release(response);
            }
        } catch (IOException e) {
            packet.buildTcpPacket(response, (byte) TcpHeader.RST, 0, tcb.theirSequenceNum, 0);
            queue(response, 0);
            TCB.closeTcb(tcb);
        }
    }

    private void processAck(TCB tcb, TcpHeader header, ByteBuffer payload, ByteBuffer response) throws IOException {
        int payloadSize = payload == null ? 0 : payload.limit() - payload.position();
        synchronized (tcb) {
            // The first ACK after the SYN-ACK completes the handshake, so from here the socket is
            // read for the destination's data.
            if (tcb.status == TCB.TCBStatus.SYN_RECEIVED) {
                tcb.status = TCB.TCBStatus.ESTABLISHED;
                selector.wakeup();
                tcb.selectionKey = tcb.channel.register(selector, SelectionKey.OP_READ, tcb);
            } else if (tcb.status == TCB.TCBStatus.LAST_ACK) {
                TCB.closeTcb(tcb);
                PacketPool.release(response);
                return;
            }
            if (payloadSize == 0) {
                PacketPool.release(response);
                return;
            }
            try {
                while (payload.hasRemaining()) tcb.channel.write(payload);
            } catch (IOException e) {
                tcb.packet.buildTcpPacket(response, (byte) TcpHeader.RST, 0, tcb.theirSequenceNum, 0);
                queue(response, 0);
                TCB.closeTcb(tcb);
                return;
            }
            // The ACK covers the device's data: 300 bytes at sequence 5000 are acknowledged with
            // 5300.
            tcb.theirSequenceNum = header.sequenceNumber + payloadSize;
            tcb.packet.buildTcpPacket(response, (byte) TcpHeader.ACK, tcb.mySequenceNum, tcb.theirSequenceNum, 0);
        }
        queue(response, 0);
    }

    private void processFin(TCB tcb, TcpHeader header, ByteBuffer response) {
        synchronized (tcb) {
            // A FIN takes one sequence number, so it is acknowledged at its sequence number plus
            // one.
            tcb.theirSequenceNum = header.sequenceNumber + 1;
            // closing is set by BufferReaderThread when the destination has already closed. The
            // reply then carries our own FIN and waits for the last ACK; otherwise it only
            // acknowledges, and BufferReaderThread sends the FIN when the destination closes.
            if (tcb.closing) {
                tcb.status = TCB.TCBStatus.LAST_ACK;
                tcb.packet.buildTcpPacket(response, (byte) (TcpHeader.FIN | TcpHeader.ACK), tcb.mySequenceNum, tcb.theirSequenceNum, 0);
                tcb.mySequenceNum++;
            } else {
                tcb.status = TCB.TCBStatus.CLOSE_WAIT;
                tcb.packet.buildTcpPacket(response, (byte) TcpHeader.ACK, tcb.mySequenceNum, tcb.theirSequenceNum, 0);
            }
        }
        queue(response, 0);
    }

    private void queue(ByteBuffer response, int payloadSize) {
        response.position(HEADER_SIZE + payloadSize);
        outputQueue.offer(response);
    }
}
