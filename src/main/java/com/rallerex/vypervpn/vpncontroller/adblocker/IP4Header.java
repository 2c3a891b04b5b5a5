/*
 * Parses the fixed 20-byte part of an IPv4 header from a ByteBuffer into public fields. It reads
 * in wire order from the buffer's current position and advances that position by 20 bytes.
 * Multi-byte fields use the buffer's byte order, which is big-endian unless the caller changed it.
 * Unsigned values are widened with masks so they never come out negative. The protocol byte is
 * mapped onto the TransportProtocol enum, and toString gives a one-line summary for logging.
 */
package com.rallerex.vypervpn.vpncontroller.adblocker;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class IP4Header {

    public byte version;
    public byte headerLengthNibble;
    public int headerLength;

    public short typeOfService;
    public int totalLength;

    public int identificationAndFlags;
    public short timeToLive;
    public TransportProtocol protocol;

    public int headerChecksum;

    public InetAddress sourceAddress;
    public InetAddress destinationAddress;

    /**
     * Known IP protocol numbers; any other value read from the packet collapses to Other, so the
     * number actually read is not kept.
     */
    public enum TransportProtocol {
        TCP(6),
        UDP(17),
        Other(0xFF);

        public int protocolNumber;

        TransportProtocol(int protocolNumber) {
            this.protocolNumber = protocolNumber;
        }

    }

    public IP4Header(ByteBuffer buffer) throws UnknownHostException {
        byte versionAndIHL = buffer.get();
        this.version = (byte) (versionAndIHL >> 4);
        this.headerLengthNibble = (byte) (versionAndIHL & 0x0F);
        // The IHL nibble counts 32-bit words, so shifting left by 2 gives bytes: a first byte of
        // 0x45 yields version 4, nibble 5 and headerLength 20.
        this.headerLength = this.headerLengthNibble << 2;

        this.typeOfService = (short) (buffer.get() & 0xFF);
        this.totalLength = buffer.getShort() & 0xFFFF;

        // Identification, flags and fragment offset are read together as one int, consuming four
        // bytes.
        this.identificationAndFlags = buffer.getInt();

        this.timeToLive = (short) (buffer.get() & 0xFF);
        short protocolNum = (short) (buffer.get() & 0xFF);

        if (protocolNum == 6) {
            this.protocol = TransportProtocol.TCP;
        } else if (protocolNum == 17) {
            this.protocol = TransportProtocol.UDP;
        } else {
            this.protocol = TransportProtocol.Other;
        }

        this.headerChecksum = buffer.getShort() & 0xFFFF;

        // One four-byte array is reused for both addresses; getByAddress with four bytes builds an
        // IPv4 address without any name lookup.
        byte[] addressBytes = new byte[4];
        buffer.get(addressBytes, 0, 4);
        sourceAddress = InetAddress.getByAddress(addressBytes);

        // After this read the buffer sits 20 bytes past where it started, so any option bytes
        // counted in headerLength are still ahead of it.
        buffer.get(addressBytes, 0, 4);
        destinationAddress = InetAddress.getByAddress(addressBytes);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IP4Header{");
        sb.append("version=").append(version);
        sb.append(", totalLength=").append(totalLength);
        sb.append(", protocol=").append(protocol);
        sb.append(", headerChecksum=").append(headerChecksum);
        sb.append(", sourceAddress=").append(sourceAddress.getHostAddress());
        sb.append(", destinationAddress=").append(destinationAddress.getHostAddress());
        sb.append('}');
        return sb.toString();
    }
}
