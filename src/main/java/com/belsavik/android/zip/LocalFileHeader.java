/*
 * Holds the fields of a local file header and renders them as text for debugging, with the flag
 * bytes shown both as a 16-bit value and as an encryption bit.
 */
package com.belsavik.android.zip;

public class LocalFileHeader {

    private static final UnsignedInt32 SIGNATURE = new UnsignedInt32(0x04034b50);

    /**
     * Raw general purpose flag bytes; toString reads indexes 0 and 1, so two bytes must be
     * present.
     */
    private byte[] flags;
    private long compressedSize;
    private long uncompressedSize;
    private int fileNameLength;
    private int extraFieldLength;
    private String fileName;

    /**
     * @return encrypted flag
     */
    private boolean isEncrypted() {
        // Bit 0 of the first flag byte marks encryption.
        return (flags[0] & 0x1) == 1;
    }

    private LocalFileHeader() {
    }

    /**
     * For debugging - return a string representation of this object.
     */
    @Override
    public String toString() {
        // The flags are decoded little-endian, first byte low.
        return "START: LOCAL FILE HEADER\n"
                + "General purpose bit flag value = " + UnsignedInt16.readUnsignedInt16(flags) + "\n"
                + "Is encrypted = " + isEncrypted() + "\n"
                + "Compressed size = " + compressedSize + "\n"
                + "Uncompressed size = " + uncompressedSize + "\n"
                + "File name length = " + fileNameLength + "\n"
                + "Extra field length = " + extraFieldLength + "\n"
                + "File name = " + fileName + "\n"
                + "END: LOCAL FILE HEADER\n";
    }
}
