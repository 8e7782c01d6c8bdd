package com.belsavik.android.zip;

/**
 * A 16-bit little-endian value, held in an int so that its range is 0 to 65535.
 */
public final class UnsignedInt16 implements Cloneable {
    private int value;

    /**
     * Constructs an unsigned integer by reading bytes at a specified offset within a collection of bytes.
     * Bytes are treated as little endian, where first byte [offset] is the least significant.
     *
     * @param input        value to set
     * @param start offset within input byte array to start reading from
     */
    public UnsignedInt16(byte[] input, int start) {
        this.value = readUnsignedInt16(input, start);
    }

    public int getValue() {
        return value;
    }

    public static int readUnsignedInt16(byte[] input, int start) {
        // Java bytes are signed. The masks drop the sign extension, so {0xFF, 0xFF} gives 65535,
        // not -1, and {0x34, 0x12} gives 0x1234. This needs start + 1 < input.length.
        return (0xFF00 & (input[start + 1] << 8))
                + (input[start] & 0xFF);
    }

    /**
     * Reads the first two bytes, for example a two-byte flags array.
     */
    public static int readUnsignedInt16(byte[] input) {
        return readUnsignedInt16(input, 0);
    }

    /**
     * Tests whether this object is equal to another object.
     *
     * @param obj object with which to compare
     * @return true if obj is equal to this, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof UnsignedInt16) {
            UnsignedInt16 that = (UnsignedInt16) obj;
            return (this.value == that.getValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
