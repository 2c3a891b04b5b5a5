/*
 * Parses the DNS header and question names from a raw IPv4/UDP packet held in a ByteBuffer, and
 * can rewrite that packet in place into a response. The constructor moves readOffset past the IP
 * and UDP headers, reads six 16-bit header fields with readUnsignedShort, then reads each question
 * with readName, which advances readOffset. makeResponse writes into the same buffer the packet
 * was built from, and the relay sends that buffer.
 */
package app.vpn.dns;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DnsPacket {

    /**
     * Parsing reads with absolute indexes, so it does not change the buffer's position or limit.
     */
    public ByteBuffer buffer;
    /**
     * Absolute index of the next byte to parse; readUnsignedShort and readName both advance it.
     */
    public int readOffset;
    public int questionCount;
    public int answerCount;
    public int id;
    public int flags;
    public int authorityCount;
    public int additionalCount;
    public List<String> questions;


    public DnsPacket(ByteBuffer buffer) {
        this.buffer = buffer;

        // header size depends on IHL field low nibble

        byte headerLength = (byte) ((byte) (buffer.get(0) & 0x0F) << 2);
        // The low nibble of byte 0 counts 32-bit words: a value of 5 gives 5 << 2 = 20 bytes, so
        // DNS data starts at 20 + 8 = 28.
        readOffset = headerLength;

        // skip over UDP header
        readOffset += 8;

        id = readUnsignedShort();
        flags = readUnsignedShort();
        questionCount = readUnsignedShort();
        answerCount = readUnsignedShort();
        authorityCount = readUnsignedShort();
        additionalCount = readUnsignedShort();

        // With zero questions, questions stays null; firstQuestion and toString both allow for
        // that.
        if (questionCount > 0) {
            questions = new ArrayList<>(questionCount);

            for (int i = 0; i < questionCount; i++) {
                try {
                    String question = readName();
                    // The two shorts after each name, type and class, are read only to move past
                    // them.
                    readUnsignedShort();
                    readUnsignedShort();
                    questions.add(question);
                } catch (IOException e) {
                    // readName updates readOffset only when it returns, so after a failure the
                    // next iteration reads again from the same place and questions can end up with
                    // fewer entries than questionCount.
                    timber.log.Timber.e("Error parsing");
                }
            }
        }
    }

    public void makeResponse() {
        int flippedFlags = (short) (this.flags ^ 0x0003); // XOR response code 0 -> 3

        // The offsets are absolute: with a 20-byte IP header, the UDP checksum is at 26 and the
        // DNS flags are at 30. Over IPv4, a zero UDP checksum means that no checksum is present.
        int ipHeaderLength = (this.buffer.get(0) & 0x0F) << 2;
        // clear the UDP checksum, then write the changed flags
        this.buffer.putShort(ipHeaderLength + 6, (short) 0);
        // These offsets follow the IP header length: +6 is the UDP checksum and +10 the DNS flags
        // (+ 8 + 2).
        this.buffer.putShort(ipHeaderLength + 10, (short) flippedFlags);
    }

    /**
     * Returns null when no question was parsed.
     */
    public String firstQuestion() {
        if (questions != null && questions.size() > 0) {
            return questions.get(0);
        }
        return null;
    }

    /**
     * Reads a dotted name starting at readOffset and follows compression pointers. A dot is added
     * after every label, so a name with labels "example" and "com" comes back as "example.com.",
     * and the root name comes back as an empty string.
     */
    public final String readName() throws IOException {
        int c;
        int startOffset;
        int offset;
        StringBuffer name = new StringBuffer();

        int jumpOffset = -1;
        int lastOffset = offset = readOffset;
        int size;

        // The top two bits of each length byte select the case: 00 is a label of that many bytes,
        // 11 is a pointer, and anything else throws. A zero byte ends the name.
        while ((size = buffer.get(offset++)) != 0) {
            switch (size & 0xC0) {

                // label
                case 0x00:
                    startOffset = offset;
                    offset += size;

                    for (; startOffset < offset; startOffset++) {

                        // Bytes below 0x80 take the first branch of the switch and are appended
                        // unchanged as characters.
                        c = (char) ((int) buffer.get(startOffset));
                        switch (c >> 4) {

                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                break;

                            case 12:
                            case 13:
                                c = (((c & 0x1F) << 6) | (buffer.get(++startOffset) & 0x3F));
                                break;

                            case 14:
                                c = (((c & 0xF) << 12) | ((buffer.get(++startOffset) & 0x3F) << 6) | (buffer.get(++startOffset) & 0x3F));
                                break;

                            default:
                                c = (((c & 0x3F) << 4) | (buffer.get(++startOffset) & 0xF));
                                break;
                        }

                        name.append((char) c);
                    }

                    name.append('.');

                    break;

                case 0xC0:
                    if (jumpOffset < 0) {
                        // Only the first pointer sets where parsing resumes: the byte after its
                        // two bytes, so readOffset does not end inside the pointed-to name.
                        jumpOffset = offset + 1;
                    }
                    // Pointer values count from the start of the DNS message, so the IP and UDP
                    // header lengths are added: with a 20-byte IP header, pointer 0xC00C lands at
                    // 28 + 12 = 40.
                    offset = ((buffer.get(0) & 0x0F) << 2) + 8 + ((size & 0x3F) << 8 | (buffer.get(offset) & 0xFF));
                    // Each jump must land strictly before the previous position, which rules out
                    // loops; a pointer forward or to itself throws.
                    if (offset >= lastOffset) {
                        throw new IOException("bad domain name: possible circular name detected");
                    }
                    lastOffset = offset;
                    break;

                default:
                    throw new IOException("bad domain name: '" + name + "' at " + offset);
            }
        }

        // Without a pointer, readOffset ends just past the terminating zero byte.
        readOffset = jumpOffset >= 0 ? jumpOffset : offset;

        return name.toString();
    }

    public final int readUnsignedShort() {
        // Big-endian: the bytes 0x01 and 0xBB give (1 << 8) + 187 = 443.
        return ((buffer.get(readOffset++) & 0xff) << 8) + (buffer.get(readOffset++) & 0xff);
    }

    /**
     * Questions are listed quoted, with no separator between them.
     */
    public String toString() {
        StringBuilder questionValues = new StringBuilder();

        if (questions != null) {
            for (String q : questions) {
                questionValues.append("\"").append(q).append("\"");

            }
        }

        return "DNSPacket{" +
                "mQdCount=" + questionCount +
                ", mAnCount=" + answerCount +
                ", mId=" + id +
                ", mFlags=" + flags +
                ", mNsCount=" + authorityCount +
                ", mArCount=" + additionalCount +
                ", mQuestions = {" + questionValues.toString() + " }" +
                '}';
    }
}
