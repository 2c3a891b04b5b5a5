/*
 * Holds what the relay threads share: the input and output channels, the DNS filter, the start
 * barrier, the error handler, a read size and a running flag. DnsFilterRelay and PassThroughRelay
 * loop while running is true, so clearing it from another thread stops them once the current read
 * returns.
 */
package app.vpn.dns;

import app.vpn.comm.DnsFilter;

import java.nio.channels.FileChannel;
import java.util.concurrent.CyclicBarrier;

public abstract class PacketRelay implements Runnable {
    public FileChannel input;
    public FileChannel output;
    public DnsFilter blocklist;
    public CyclicBarrier startBarrier;
    public ChannelErrorHandler errorHandler;
    /**
     * Capacity of the direct buffer that each run allocates; one read returns at most this many
     * bytes.
     */
    public int bufferSize = 8192;
    // Volatile is used so that the variable will be truly in sync on all threads
    public volatile boolean running = true;

    public PacketRelay(FileChannel input, FileChannel output, CyclicBarrier startBarrier,
                       DnsFilter blocklist, ChannelErrorHandler errorHandler) {
        this.input = input;
        this.output = output;
        this.startBarrier = startBarrier;
        this.blocklist = blocklist;
        this.errorHandler = errorHandler;
    }
}
