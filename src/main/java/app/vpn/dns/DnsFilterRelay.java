/*
 * Copies packets from an input channel to an output channel on its own thread and drops DNS
 * queries that the DnsFilter says to block. It also writes out packets the filter hands back
 * later. run registers this relay as the filter's listener, waits on the shared start barrier, and
 * then reads into one direct buffer until running is cleared or a channel fails. The finally block
 * closes both channels and unregisters the listener. Filter callbacks write through sendPacket,
 * and queued packets are first rewritten into responses.
 */
package app.vpn.dns;

import com.rallerex.vyprvpn.Jnilib;

import app.vpn.comm.DnsFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class DnsFilterRelay extends PacketRelay implements Runnable, DnsFilter.DnsPacketListener {

    public DnsFilterRelay(FileChannel input, FileChannel output, CyclicBarrier startBarrier,
                          DnsFilter blocklist, ChannelErrorHandler errorHandler) {
        super(input, output, startBarrier, blocklist, errorHandler);
    }

    @Override
    public void onPacketQueued(DnsPacket packet) {
        // Callbacks can arrive after run has closed the output, so in that case the write is
        // skipped instead of failing.
        if (output == null || !output.isOpen()) return;

        // Make response
        packet.makeResponse();

        sendPacket(packet);
    }

    @Override
    public void onPacketDropped(DnsPacket packet) {
        if (output == null || !output.isOpen()) return;

        // Dropped packets are forwarded as they are, unlike queued ones, which are rewritten
        // first.
        sendPacket(packet);
    }

    public final void sendPacket(DnsPacket packet) {
        // A closed channel, or one in the wrong mode, is reported to errorHandler; any other
        // IOException is only logged.
        try {
            // Send it
            output.write(packet.buffer);
        } catch (NonReadableChannelException | NonWritableChannelException | ClosedChannelException e) {
            timber.log.Timber.e("Channel was not opened for reading%s", e.getMessage());
            errorHandler.onChannelClosed();
        } catch (IOException e) {
            timber.log.Timber.e("IO Error during send DNS packet%s", e.getMessage());
        }
    }

    @Override
    public void run() {
        blocklist.dnsPacketListener = this;

        try {
            // The relay lines up with the other barrier parties here; if the wait is interrupted
            // or the barrier breaks, the trace is printed and the relay starts anyway.
            startBarrier.await();
        } catch (InterruptedException | BrokenBarrierException e) {
            e.printStackTrace();
        }

        ByteBuffer payloadBuffer = ByteBuffer.allocateDirect(bufferSize);

        try {
            while (running) {
                try {
                    payloadBuffer.clear();
                    int bytes_read = input.read(payloadBuffer);

                    // A negative count means end of stream, so errorHandler is told and the loop
                    // ends; a read of zero bytes writes nothing.
                    if (bytes_read < 0) {
                        errorHandler.onChannelClosed();
                        break;
                    }
                    if (bytes_read > 0) {
                        payloadBuffer.flip();

                        // Only packets that isIncomingDns accepts are parsed; everything else goes
                        // straight to output.
                        if (Jnilib.isIncomingDns(payloadBuffer)) {
                            try {
                                DnsPacket dnsPacket = new DnsPacket(payloadBuffer);
                                timber.log.Timber.d("DNS packet %s", dnsPacket.firstQuestion());

                                if (blocklist.shouldBlock(dnsPacket)) {
                                    timber.log.Timber.d("Blocked: %s", dnsPacket);
                                    // continue skips the write below, so a blocked query is never
                                    // forwarded.
                                    continue;
                                }
                            } catch (Exception e) {
                                // A parse failure is logged and the packet falls through to output
                                // without being filtered.
                                timber.log.Timber.e("Failed to parse DNS packet%s", e.getMessage());
                            }
                        }

                        // Send it
                        output.write(payloadBuffer);
                    }
                } catch (NonReadableChannelException | NonWritableChannelException | ClosedChannelException e) {
                    timber.log.Timber.e("Channel was not opened for reading or was closed%s", e.getMessage());
                    errorHandler.onChannelClosed();
                    break;
                } catch (IOException e) {
                    timber.log.Timber.e("IO Error during read/write%s", e.getMessage());
                }
            }
        } finally {
            try {
                input.close();
                output.close();
                // Clearing the listener stops the filter from calling sendPacket on channels that
                // are now closed.
                blocklist.dnsPacketListener = null;
            } catch (IOException e) {
                timber.log.Timber.e("Failed to close channels%s", e.getMessage());
            }
        }
    }
}
