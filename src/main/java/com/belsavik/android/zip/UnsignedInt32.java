package com.belsavik.android.zip;

/**
 * Represents an unsigned integer as found in the ZIP file format specification.
 */
public final class UnsignedInt32 implements Cloneable {

    /**
     * 32-bit value that an instance of this class represents.
     */
    private long value;

    /**
     * Constructs an UnsignedInt32 with the given value.
     *
     * @param value value to set
     */
    public UnsignedInt32(long value) {
        // The value is not range-checked. toBytes() keeps only the low 32 bits.
        this.value = value;
    }

    /**
     * Constructs an unsigned 32-bit integer from a collection of bytes.
     *
     * @param bytes array of bytes to read an unsigned int from.
     */
    public UnsignedInt32(byte[] bytes) {
        // Reads the first four bytes of the array.
        this(bytes, 0);
    }

    /**
     * Constructs an unsigned integer by reading bytes at a specified offset within a collection of bytes.
     * Bytes are treated as little endian, where first byte [offset] is the least significant.
     *
     * @param value  array of bytes to read the value from
     * @param offset offset within the byte array to start reading from
     */
    public UnsignedInt32(byte[] value, int offset) {
        this.value = readUnsignedInt32(value, offset);
    }

    /**
     * @return this UnsignedInt32 in the form of a byte array.
     */
    public byte[] toBytes() {
        return toBytes(value);
    }

    /**
     * @return the value of this UnsignedInt32
     */
    public long getValue() {
        return value;
    }

    /**
     * Little-endian, lowest byte first. 0x06054b50 becomes {0x50, 0x4b, 0x05, 0x06}.
     */
    public static byte[] toBytes(long value) {
        return new byte[] {
                (byte) (0xFF & value),
                (byte) ((0xFF00 & value) >> 8),
                (byte) ((0xFF0000 & value) >> 16),
                (byte) ((0xFF000000 & value) >> 24)
        };
    }

    public static long readUnsignedInt32(byte[] value, int offset) {
        // The top byte shifted left by 24 can be a negative int, and the long mask turns it back
        // into a positive value. {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295; with an int mask the
        // result would be negative. This needs offset + 3 < value.length.
        return (0xFF000000L & (value[offset + 3] << 24))
                + (0xFF0000 & (value[offset + 2] << 16))
                + (0xFF00 & (value[offset + 1] << 8))
                + (value[offset] & 0xFF);
    }

    /**
     * Tests whether this object is equal to another object.
     *
     * @param obj object with which to compare
     * @return true if obj is equal to this, false otherwise
     */
    @Override
    public boolean equals(Object obj) {

        if (obj != null && obj instanceof UnsignedInt32) {
            UnsignedInt32 that = (UnsignedInt32) obj;
            return (this.value == that.getValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Truncates to int. Equal values still give equal hashes, which keeps this consistent with
        // equals().
        return (int) value;
    }

    @Override
    public Object clone() {
        try {
            Object clone = super.clone();
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
