package com.belsavik.util;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Utility methods for strings, byte arrays and the "payload26" text form.
 * <p>
 * The payload26 form writes each byte as two letters A-Z: the byte's value
 * divided by 26 and its remainder, each shifted through the alphabet by the
 * rotation.
 */
public class StringUtil {

    /** Splits s on each occurrence of the literal separator; an empty string gives no parts */
    public static String[] split(final String s, final String separator) {
        if (s.length() == 0) {
            return new String[0];
        }

        final Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1) {
            parts.addElement(s.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(s.substring(start));

        final String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static byte[] concat(final byte[] a, final byte[] b) {
        final byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** The 4 big-endian bytes of value */
    public static byte[] toBytes(final int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** The 8 big-endian bytes of value */
    public static byte[] toBytes(final long value) {
        final byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (56 - 8 * i));
        }
        return bytes;
    }

    /**
     * Writes the low bitCount bits of value into buffer, most significant first,
     * starting bitOffset bits from the top of the first byte.
     */
    public static void writeBits(final byte[] buffer, final long value, final int bitOffset, final int bitCount) {
        for (int i = 0; i < bitCount; i++) {
            final int bit = bitOffset + i;
            final int mask = 0x80 >> (bit & 7);
            if (((value >> (bitCount - 1 - i)) & 1) != 0) {
                buffer[bit >> 3] |= mask;
            } else {
                buffer[bit >> 3] &= ~mask;
            }
        }
    }

    /** Writes bytes as payload26 text with the alphabet rotated by rotation */
    public static byte[] rotate(final byte[] bytes, final int rotation) {
        final ByteArrayOutputStream text = new ByteArrayOutputStream(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            final int value = bytes[i] & 0xff;
            text.write('A' + (value / 26 + rotation) % 26);
            text.write('A' + (value % 26 + rotation) % 26);
        }
        return text.toByteArray();
    }

    /** Reads payload26 text written with rotation 0 back into bytes */
    public static byte[] decode(final String text) {
        final byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((text.charAt(2 * i) - 'A') * 26 + (text.charAt(2 * i + 1) - 'A'));
        }
        return bytes;
    }
}
