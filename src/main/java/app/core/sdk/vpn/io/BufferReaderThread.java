/*
 * Relays the answers of the destinations reached through PacketRelayThread's TCP sockets back
 * toward the tun interface. A shared selector wakes this thread when a pending connect completes
 * or a socket has data. The thread answers the device's SYN once the connect completes. It turns
 * received bytes into PSH|ACK packets and a remote close into FIN handling. Each TCB attached to a
 * key is shared with PacketRelayThread, so sequence numbers and status change only under the TCB's
 * lock in read. Finished packets go to the shared output queue with their position set to the
 * packet's end.
 */
package app.core.sdk.vpn.io;

import com.rallerex.vypervpn.vpncontroller.localvpn.TCB;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.vpn.client.core.pool.PacketPool;
import app.vpn.dns.TcpHeader;

/**
 * Completes the connections PacketRelayThread opened and carries their data back to the tun
 * interface as TCP packets.
 */
public final class BufferReaderThread extends Thread {
    /**
     * Packets keep the relay's layout, 20 bytes of IPv4 and 20 bytes of TCP header, so both
     * threads place payloads at the same offset.
     */
    static final int HEADER_SIZE = PacketRelayThread.HEADER_SIZE;

    private final ConcurrentLinkedQueue<ByteBuffer> outputQueue;
    private final Selector selector;

    public BufferReaderThread(ConcurrentLinkedQueue<ByteBuffer> outputQueue, Selector selector) {
        super("BufferReaderThread");
        this.outputQueue = outputQueue;
        this.selector = selector;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                // The 100 ms timeout lets the loop check for an interrupt even when no socket is
                // ready.
                if (selector.select(100) == 0) continue;
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    // A selected key must be removed by hand, or the next select would hand it
                    // back again.
                    keys.remove();
                    if (!key.isValid()) continue;
                    if (key.isConnectable()) {
                        connected(key);
                    } else if (key.isReadable()) {
                        read(key);
                    }
                }
            }
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
    }

    private void connected(SelectionKey key) {
        TCB tcb = (TCB) key.attachment();
        ByteBuffer response = PacketPool.acquire();
        try {
            // A false result means the connect is still pending: the key keeps OP_CONNECT and is
            // selected again later, so the unused buffer goes back to the pool.
            if (((SocketChannel) key.channel()).finishConnect()) {
                tcb.status = TCB.TCBStatus.SYN_RECEIVED;
                tcb.packet.buildTcpPacket(response, (byte) (TcpHeader.SYN | TcpHeader.ACK), tcb.mySequenceNum, tcb.theirSequenceNum, 0);
                // The SYN uses up one sequence number, so data sent later starts one past the
                // SYN-ACK's number.
                tcb.mySequenceNum++;
                // The socket is connected from here on, so the key now waits for data instead of
                // for the connect.
                key.interestOps(SelectionKey.OP_READ);
                queue(response, 0);
            } else {
                PacketPool.release(response);
            }
        } catch (IOException e) {
            // A failed connect is reset toward the device, and the TCB is closed.
            tcb.packet.buildTcpPacket(response, (byte) TcpHeader.RST, 0, tcb.theirSequenceNum, 0);
            queue(response, 0);
            TCB.closeTcb(tcb);
        }
    }

    private void read(SelectionKey key) {
        TCB tcb = (TCB) key.attachment();
        ByteBuffer response = PacketPool.acquire();
        // The socket's data is read in after the header room, and the headers are filled in in
        // front of it afterwards.
        response.position(HEADER_SIZE);
        // PacketRelayThread updates the same TCB under this lock, so sequence numbers and status
        // cannot interleave.
        synchronized (tcb) {
            int read;
            try {
                read = ((SocketChannel) key.channel()).read(response);
            } catch (IOException e) {
                tcb.packet.buildTcpPacket(response, (byte) TcpHeader.RST, 0, tcb.theirSequenceNum, 0);
                queue(response, 0);
                TCB.closeTcb(tcb);
                return;
            }
            if (read == -1) {
                // the destination closed its side
                key.interestOps(0);
                // If the device has not sent its FIN yet, the flag makes PacketRelayThread's
                // processFin answer that FIN with FIN|ACK.
                tcb.closing = true;
                if (tcb.status != TCB.TCBStatus.CLOSE_WAIT) {
                    PacketPool.release(response);
                    return;
                }
                // In CLOSE_WAIT the device has closed first, so a FIN|ACK goes out now and the
                // final ACK is awaited in LAST_ACK.
                tcb.status = TCB.TCBStatus.LAST_ACK;
                tcb.packet.buildTcpPacket(response, (byte) (TcpHeader.FIN | TcpHeader.ACK), tcb.mySequenceNum, tcb.theirSequenceNum, 0);
                tcb.mySequenceNum++;
                queue(response, 0);
                return;
            }
            tcb.packet.buildTcpPacket(response, (byte) (TcpHeader.PSH | TcpHeader.ACK), tcb.mySequenceNum, tcb.theirSequenceNum, read);
            // Sequence numbers advance by the bytes sent: 500 bytes sent at 1001 make the next
            // packet start at 1501.
            tcb.mySequenceNum += read;
            queue(response, read);
        }
    }

    private void queue(ByteBuffer response, int payloadSize) {
        // The position marks the end of the packet, headers plus payload.
        response.position(HEADER_SIZE + payloadSize);
        outputQueue.offer(response);
    }
}
