/*
 * Parses an IPv4 packet with IP4Header and, for TCP or UDP, the matching transport header, and can
 * build a TCP reply from the parsed fields. To build a reply, swapAddresses reverses the
 * direction. Then buildTcpPacket serializes the headers with writeTo into the given buffer,
 * patches the flags, sequence, acknowledgement and data offset, and recomputes the TCP checksum,
 * total length and IP checksum through updateIpChecksum. The header objects and the buffer must
 * stay in step, because writeTo reads the objects while the checksum code reads the buffer.
 */
package app.vpn.dns;

import com.rallerex.vypervpn.vpncontroller.adblocker.IP4Header;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * <b>NOTE: Not thread-safe.</b>
 *  
 * Represents the incoming or outgoing IP packet.
 *
 */
public final class IpPacket {

    public ByteBuffer buffer;

    // Standard headers, can be UDP or TCP depending on ip4Header.protocol
    public IP4Header ip4Header;
    public TcpHeader tcpHeader;
    public UdpHeader udpHeader;

    public boolean isUdp;
    public boolean isTcp;

    /**
     * UdpHeader reads with relative gets from the buffer's current position, so it relies on where
     * IP4Header leaves that position.
     */
    public IpPacket(ByteBuffer buffer) throws UnknownHostException {
        this.ip4Header = new IP4Header(buffer);

        // For any other protocol, both flags stay false and no transport header is kept.
        if (ip4Header.protocol == IP4Header.TransportProtocol.TCP) {
            this.tcpHeader = new TcpHeader(buffer);
            this.isTcp = true;
        } else if (ip4Header.protocol == IP4Header.TransportProtocol.UDP) {
            this.udpHeader = new UdpHeader(buffer);
            this.isUdp = true;
        }

        this.buffer = buffer;
    }

    /**
     * Writes a 20-byte IPv4 header with no options, then 8 bytes for UDP or 20 for TCP, in
     * big-endian order at the buffer's current position.
     */
    public void writeTo(ByteBuffer buffer) {
        buffer.put((byte) ((byte) (ip4Header.version << 4) | ip4Header.headerLengthNibble));
        buffer.put((byte) ip4Header.typeOfService);
        buffer.putShort((short) ip4Header.totalLength);

        // One int covers both the identification field and the flags/fragment-offset field.
        buffer.putInt(ip4Header.identificationAndFlags);
        buffer.put((byte) ip4Header.timeToLive);
        buffer.put((byte) ip4Header.protocol.protocolNumber);
        buffer.putShort((short) ip4Header.headerChecksum);

        buffer.put(ip4Header.sourceAddress.getAddress());
        buffer.put(ip4Header.destinationAddress.getAddress());

        if (isUdp) {
            buffer.putShort((short) udpHeader.sourcePort);
            buffer.putShort((short) udpHeader.destinationPort);
            buffer.putShort((short) udpHeader.length);
            buffer.putShort((short) udpHeader.checksum);
        } else if (isTcp) {
            buffer.putShort((short) tcpHeader.sourcePort);
            buffer.putShort((short) tcpHeader.destinationPort);
            buffer.putInt((int) tcpHeader.sequenceNumber);
            buffer.putInt((int) tcpHeader.acknowledgementNumber);
            buffer.put(tcpHeader.dataOffset);
            buffer.put(tcpHeader.flags);
            buffer.putShort((short) tcpHeader.window);
            buffer.putShort((short) tcpHeader.checksum);
            buffer.putShort((short) tcpHeader.urgentPointer);
        }
    }

    /**
     * Swap source and destination ports and addresses
     */
    public void swapAddresses() {
        // Only the header objects change here; the buffer keeps the old addresses until writeTo
        // runs.
        InetAddress tempDestinationAddress = ip4Header.destinationAddress;
        ip4Header.destinationAddress = ip4Header.sourceAddress;
        ip4Header.sourceAddress = tempDestinationAddress;

        if (isUdp) {
            int tempPort = udpHeader.destinationPort;
            udpHeader.destinationPort = udpHeader.sourcePort;
            udpHeader.sourcePort = tempPort;
        } else if (isTcp) {
            int tempPort = tcpHeader.destinationPort;
            tcpHeader.destinationPort = tcpHeader.sourcePort;
            tcpHeader.sourcePort = tempPort;
        }
    }

    public void updateIpChecksum() {
        // duplicate shares the bytes but has its own position, so summing from 0 leaves
        // this.buffer's position where it was.
        ByteBuffer buffer = this.buffer.duplicate();
        buffer.position(0);

        // Clear previous checksum
        buffer.putShort(10, (short) 0);

        // Calculate checksum
        int ipLength = ip4Header.headerLength;
        int sum = 0;
        // The header is summed as 16-bit words, so a 20-byte header takes ten additions.
        while (ipLength > 0) {
            sum += buffer.getShort() & 0xFFFF;
            ipLength -= 2;
        }
        // Carries above 16 bits are folded back in: 0x2A5F0 becomes 0xA5F0 + 0x2 = 0xA5F2, the
        // one's-complement sum.
        while (sum >> 16 > 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }

        sum = ~sum;
        this.ip4Header.headerChecksum = sum;
        this.buffer.putShort(10, (short) sum);
    }

    /**
     * Helper function to build a response for specific data.
     *
     * @param dataPayload - size of the payload in bytes
     *
     */
    public void buildTcpPacket(ByteBuffer buffer, byte flags, long sequenceNum, long ackNum, int dataPayload) {
        // Serialization starts at position 0, so the reply overwrites the start of the target
        // buffer. tcpHeader is set only when a TCP packet was parsed.
        buffer.position(0);
        writeTo(buffer);

        this.buffer = buffer;

        // Set the TCP flags
        tcpHeader.flags = flags;
        // The offsets 20 + n assume the 20-byte IP header that writeTo produces: data offset at
        // 32, flags at 33, sequence number at 24 and acknowledgement at 28.
        this.buffer.put(20 + 13, flags);

        tcpHeader.sequenceNumber = sequenceNum;
        this.buffer.putInt(20 + 4, (int) sequenceNum);

        tcpHeader.acknowledgementNumber = ackNum;
        this.buffer.putInt(20 + 8, (int) ackNum);

        // Reset header size, since we don't need options
        byte dataOffset = (byte) (5 << 4);
        tcpHeader.dataOffset = dataOffset;
        this.buffer.put(20 + 12, dataOffset);

        // Segment length is the 20-byte TCP header plus the payload; an empty payload gives 20.
        int length = dataPayload + 20;

        // Calculate TCP segment checksum
        int sum = 0;

        // add the pseudo header
        ByteBuffer sourceBuffer = ByteBuffer.wrap(ip4Header.sourceAddress.getAddress());
        // The pseudo-header adds each IPv4 address as two 16-bit words, then the protocol number
        // and the segment length.
        sum += sourceBuffer.getShort() & 0xFFFF;
        sum += sourceBuffer.getShort() & 0xFFFF;

        ByteBuffer destinationBuffer = ByteBuffer.wrap(ip4Header.destinationAddress.getAddress());
        sum += destinationBuffer.getShort() & 0xFFFF;
        sum += destinationBuffer.getShort() & 0xFFFF;

        sum += IP4Header.TransportProtocol.TCP.protocolNumber + length;
        // A duplicate is used so that its position can move to 20 for summing without moving
        // this.buffer's position.
        buffer = this.buffer.duplicate();

        // Clear previous checksum
        buffer.putShort(20 + 16, (short) 0);
        buffer.position(20);

        // Sum the segment 16 bits at a time, then any odd trailing byte
        while (length > 1) {
            sum += buffer.getShort() & 0xFFFF;
            length -= 2;
        }

        if (length > 0)
            sum += (buffer.get() & 0xFF) << 8;

        while (sum >> 16 > 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }

        sum = ~sum;
        tcpHeader.checksum = sum;
        this.buffer.putShort(20 + 16, (short) sum);

        // Update IP checksum since our data has changed
        length = dataPayload + 40;
        // Total length is 40 bytes of headers plus the payload, and it is written at offset 2
        // before updateIpChecksum sums the header.
        this.buffer.putShort(2, (short) length);
        ip4Header.totalLength = length;
        updateIpChecksum();
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("Packet{");

        sb.append("ip4Header=").append(ip4Header);

        if (isTcp)
            sb.append(", tcpHeader=").append(tcpHeader);
        else if (isUdp)
            sb.append(", udpHeader=").append(udpHeader);

        // Payload size is limit minus position, so it depends on where parsing or writing left the
        // buffer.
        sb.append(", payloadSize=").append(this.buffer.limit() - buffer.position());
        sb.append('}');

        return sb.toString();
    }
}
