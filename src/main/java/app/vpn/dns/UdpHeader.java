/*
 * Reads the four 16-bit UDP header fields from a buffer and formats them for logging.
 */
package app.vpn.dns;

import java.nio.ByteBuffer;

/**
 * UDP header layout:
 *
 *      0      7 8     15 16    23 24    31
 *      +--------+--------+--------+--------+
 *      |     Source      |   Destination   |
 *      |      Port       |      Port       |
 *      +--------+--------+--------+--------+
 *      |                 |                 |
 *      |     Length      |    Checksum     |
 *      +--------+--------+--------+--------+
 *      |
 *      |          data octets ...
 *      +---------------- ...
 *
 */
public final class UdpHeader {
    public int sourcePort;
    public int destinationPort;
    public int length;
    public int checksum;

    /**
     * Uses relative reads, so the buffer must be positioned at the UDP header; it is left 8 bytes
     * further on, at the payload.
     */
    public UdpHeader(ByteBuffer buffer) {
        // & 0xFFFF turns the signed short into an unsigned value: port 0xFFFF reads as 65535, not
        // -1.
        this.sourcePort = buffer.getShort() & 0xFFFF;
        this.destinationPort = buffer.getShort() & 0xFFFF;
        this.length = buffer.getShort() & 0xFFFF;
        this.checksum = buffer.getShort() & 0xFFFF;
    }

    @Override
    public String toString() {
        return "UDPHeader{" +
                "sourcePort=" + sourcePort +
                ", destinationPort=" + destinationPort +
                ", length=" + length +
                ", checksum=" + checksum +
                '}';
    }
}
