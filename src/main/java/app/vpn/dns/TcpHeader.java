/*
 * Reads a TCP header field by field from the buffer's position, keeping ports and numbers as
 * unsigned values. It skips any options, so the position ends at the payload. Its flag tests check
 * single bits.
 */
package app.vpn.dns;

import java.nio.ByteBuffer;

/**
 * The TCP header of a packet, read at the buffer's position (which it leaves past any options).
 */
public final class TcpHeader {
    /**
     * Each constant is one bit of the header's flags byte, so a SYN-ACK's flags are SYN | ACK =
     * 0x12.
     */
    public static final int FIN = 0x01;
    public static final int SYN = 0x02;
    public static final int RST = 0x04;
    public static final int PSH = 0x08;
    public static final int ACK = 0x10;

    public int sourcePort;
    public int destinationPort;
    public long sequenceNumber;
    public long acknowledgementNumber;
    public byte dataOffset;
    public int headerLength;
    public byte flags;
    public int window;
    public int checksum;
    public int urgentPointer;

    public TcpHeader(ByteBuffer buffer) {
        this.sourcePort = buffer.getShort() & 0xFFFF;
        this.destinationPort = buffer.getShort() & 0xFFFF;
        // Masking with 0xFFFFFFFFL keeps the 32-bit number unsigned in a long, so values above
        // 2^31 do not turn negative.
        this.sequenceNumber = buffer.getInt() & 0xFFFFFFFFL;
        this.acknowledgementNumber = buffer.getInt() & 0xFFFFFFFFL;
        this.dataOffset = buffer.get();
        // The upper four bits count 32-bit words, and shifting right by 2 gives their count times
        // four: 0x50 gives 20 bytes and 0x80 gives 32.
        this.headerLength = (dataOffset & 0xF0) >> 2;
        this.flags = buffer.get();
        this.window = buffer.getShort() & 0xFFFF;
        this.checksum = buffer.getShort() & 0xFFFF;
        this.urgentPointer = buffer.getShort() & 0xFFFF;
        int options = headerLength - 20;
        // Options fill the bytes past the fixed 20: a 32-byte header moves the position 12 bytes
        // further.
        if (options > 0) buffer.position(buffer.position() + options);
    }

    public boolean isFIN() {
        return (flags & FIN) == FIN;
    }

    public boolean isSYN() {
        return (flags & SYN) == SYN;
    }

    public boolean isRST() {
        return (flags & RST) == RST;
    }

    public boolean isACK() {
        return (flags & ACK) == ACK;
    }

    @Override
    public String toString() {
        return "TCPHeader{sourcePort=" + sourcePort + ", destinationPort=" + destinationPort + ", sequenceNumber="
                + sequenceNumber + ", acknowledgementNumber=" + acknowledgementNumber + ", flags=" + flags + '}';
    }
}
