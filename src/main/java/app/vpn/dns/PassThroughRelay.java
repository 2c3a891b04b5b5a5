/*
 * Copies bytes unchanged from the input channel to the output channel on its own thread, with no
 * DNS inspection. run waits on the shared start barrier and reuses one direct buffer for every
 * read. It stops on end of stream, on a closed channel or one in the wrong mode, or when running
 * is cleared. The finally block then closes both channels.
 */
package app.vpn.dns;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import app.vpn.comm.DnsFilter;

public class PassThroughRelay extends PacketRelay {

    public PassThroughRelay(FileChannel input, FileChannel output, CyclicBarrier startBarrier, DnsFilter blocklist, ChannelErrorHandler errorHandler) {
        super(input, output, startBarrier, blocklist, errorHandler);
    }

    @Override
    public void run() {

        try {
            // If the barrier wait fails, the trace is printed and copying starts anyway.
            startBarrier.await();
        } catch (InterruptedException | BrokenBarrierException e) {
            e.printStackTrace();
        }

        ByteBuffer payloadBuffer = ByteBuffer.allocateDirect(bufferSize);

        try {
            while (running) {
                try {
                    // clear resets position and limit so that each read fills the buffer from the
                    // start; flip then limits the write to exactly the bytes read.
                    payloadBuffer.clear();
                    int bytes_read = input.read(payloadBuffer);

                    // A read of zero bytes writes nothing and the loop goes on. A negative one at
                    // end of stream notifies errorHandler and ends the loop.
                    if (bytes_read < 0) {
                        errorHandler.onChannelClosed();
                        break;
                    }
                    if (bytes_read > 0) {
                        payloadBuffer.flip();
                        output.write(payloadBuffer);
                    }
                } catch (NonReadableChannelException | NonWritableChannelException | ClosedChannelException e) {
                    timber.log.Timber.e("Channel was not opened for reading or was closed %s", e.getMessage());
                    // After these exceptions the channel can't be used, so errorHandler is told
                    // and the loop ends; a plain IOException is only logged and the loop reads
                    // again.
                    errorHandler.onChannelClosed();
                    break;
                } catch (IOException e) {
                    timber.log.Timber.e("IO Error during read/write %s", e.getMessage());
                }
            }
        } finally {
            try {
                input.close();
                output.close();
            } catch (IOException e) {
                timber.log.Timber.e("Failed to close channels %s", e.getMessage());
            }
        }
    }
}
