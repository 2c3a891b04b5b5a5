/*
 * Builds the standard Base64 lookup tables once in a static block and encodes the first length
 * bytes of an array into Base64 characters with '=' padding. The constructor stores event and
 * properties, which encode never reads.
 */
package app.analytics;

import java.util.List;

/**
 * Class to do BASE 64 encoding from a byte strip.
 */
public class Base64Encoder {

    public static char[] ENCODING_TABLE = new char[64];
    public static byte DECODING_TABLE[];

    public final MixpanelEvent event;
    public final List<MixpanelProperty> properties;


    static {
        int i = 0;

        for (char c = 'A'; c <= 'Z'; ++c) {
            ENCODING_TABLE[i++] = c;
        }

        for (char c = 'a'; c <= 'z'; ++c) {
            ENCODING_TABLE[i++] = c;
        }

        for (char c = '0'; c <= '9'; ++c) {
            ENCODING_TABLE[i++] = c;
        }

        ENCODING_TABLE[i++] = '+';
        ENCODING_TABLE[i++] = '/';

        DECODING_TABLE = new byte[128];

        // Every position starts at -1, so any ASCII code that is not a Base64 character maps to
        // -1. The next loop overwrites the 64 valid characters with their index.
        for (i = 0; i < DECODING_TABLE.length; i++) {
            DECODING_TABLE[i] = -1;
        }

        for (i = 0; i < ENCODING_TABLE.length; i++) {
            DECODING_TABLE[ENCODING_TABLE[i]] = (byte) i;
        }
    }


    public Base64Encoder(final MixpanelEvent event, final List<MixpanelProperty> properties) {
        this.event = event;
        this.properties = properties;
    }

    public static char[] encode(final byte[] in, final int length) {
        // Number of output characters that carry data; the rest is '=' padding
        int outDataLength = (length * 4 + 2) / 3;
        // The output is rounded up to whole groups of four characters. For length 4 it holds 8
        // characters, of which outDataLength = (4*4+2)/3 = 6 carry data, and the last two become
        // '='.
        char[] out = new char[(length + 2) / 3 * 4];

        int index = 0;
        int outIndex = 0;

        while (index < length) {
            int byte0 = in[index++] & 0xff;
            int byte1 = 0;
            // Missing trailing bytes count as zero. Reading stops at length, so in must hold at
            // least length bytes.
            if (index < length) {
                byte1 = in[index++] & 0xff;
            }
            int byte2 = 0;
            if (index < length) {
                byte2 = in[index++] & 0xff;
            }

            int sextet0 = byte0 >>> 2;
            int sextet1 = (byte0 & 3) << 4 | byte1 >>> 4;
            int sextet2 = (byte1 & 0xf) << 2 | byte2 >>> 6;
            int sextet3 = byte2 & 0x3f;

            out[outIndex++] = ENCODING_TABLE[sextet0];
            out[outIndex++] = ENCODING_TABLE[sextet1];
            out[outIndex] = outIndex < outDataLength ? ENCODING_TABLE[sextet2] : '=';
            outIndex++;
            out[outIndex] = outIndex < outDataLength ? ENCODING_TABLE[sextet3] : '=';
            outIndex++;
        }

        return out;
    }
}
