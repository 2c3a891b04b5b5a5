// Part of the OpenVPN daemon stand-in (see OpenVpnDaemonStandIn): an in-process byte pipe whose ends may
// be used from any threads, unlike java.io's piped streams, which fail once their writing thread ends.
package openvpndaemon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes copy bytes into an unbounded queue of chunks, and reads take them off in order, blocking
 * while the queue is empty. Closing either end queues an END marker. After that, writes throw, and
 * reads return -1 once the earlier chunks are drained.
 */
final class StreamPipe {
    private static final byte[] END = new byte[0];
    private final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
    private volatile boolean closed;

    final InputStream input = new InputStream() {
        private byte[] current;
        private int offset;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            if (current == null || offset == current.length) {
                if (current == END) return -1;
                try {
                    current = chunks.take();
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
                offset = 0;
                if (current == END) {
                    chunks.offer(END);
                    return -1;
                }
            }
            int count = Math.min(len, current.length - offset);
            System.arraycopy(current, offset, b, off, count);
            offset += count;
            return count;
        }

        @Override
        public int available() {
            return current != null && current != END ? current.length - offset : 0;
        }

        @Override
        public void close() {
            StreamPipe.this.close();
        }
    };

    final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (closed) throw new IOException("Broken pipe");
            if (len > 0) chunks.offer(java.util.Arrays.copyOfRange(b, off, off + len));
        }

        @Override
        public void close() {
            StreamPipe.this.close();
        }
    };

    void close() {
        if (!closed) {
            closed = true;
            chunks.offer(END);
        }
    }
}
