package app.vpn.client.core.pool;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reuses the direct buffers that packets travel in between the tun interface and the sockets.
 */
public final class PacketPool {
    public static final int BUFFER_SIZE = 16384;

    public static final ConcurrentLinkedQueue<ByteBuffer> buffers = new ConcurrentLinkedQueue<>();

    private PacketPool() {
    }

    public static ByteBuffer acquire() {
        ByteBuffer buffer = buffers.poll();
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        }
        return buffer;
    }

    public static void release(ByteBuffer buffer) {
        buffer.clear();
        buffers.offer(buffer);
    }
}
