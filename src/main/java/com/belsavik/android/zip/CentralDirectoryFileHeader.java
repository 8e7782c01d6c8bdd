/*
 * Parses one central directory entry of a zip file held fully in memory: a 46-byte fixed part
 * followed by the file name, extra field and comment. The static read method checks the offset and
 * signature, then reads little-endian fields at fixed positions through UnsignedInt16 and
 * UnsignedInt32. It fills an instance made by the private constructor through private setters, so
 * callers only get finished objects. The file name is decoded as UTF-8 from the bytes right after
 * the fixed part, and getRecordLength gives the step to the next entry.
 */
package com.belsavik.android.zip;

import com.belsavik.android.zip.error.ZipFormatException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class CentralDirectoryFileHeader {

    /**
     * Compared with the first four bytes of the record read as a little-endian value, so the
     * on-disk byte order is the reverse of this literal.
     */
    private static final UnsignedInt32 SIGNATURE = new UnsignedInt32(0x02014b50);

    /**
     * Position of the signature in the source array; getDataOffset is computed from it.
     */
    private int headerOffset;
    /**
     * Raw bytes from offsets 8 and 9, kept unparsed; bit 0 of the first byte is the one
     * isEncrypted tests.
     */
    private byte[] generalPurposeFlags;
    private long compressedSize;
    private long uncompressedSize;
    /**
     * Read as unsigned 16-bit values, so each of these three lengths lies in 0..65535.
     */
    private int fileNameLength;
    private int extraFieldLength;
    private int fileCommentLength;
    private long relativeOffset;
    private String fileName;

    /**
     * Read a central directory file header record from a byte array.
     *
     * @param zipFileData byte array containing the complete zip file data
     * @param headerOffset offset within the byte array at which the header may be found
     * @return a newly created CentralDirectoryFileHeader
     * @throws ZipFormatException if format does not match the specification
     * @throws UnsupportedEncodingException if the file name cannot be decoded as UTF-8
     */
    static CentralDirectoryFileHeader read(byte[] zipFileData, int headerOffset)
            throws ZipFormatException, UnsupportedEncodingException {

        if (headerOffset < 0) {
            throw new ZipFormatException("Encountered negative header offset.");
        }
        // Only the fixed 46-byte part is bounds-checked here; for example, a 100-byte array
        // accepts header offsets up to 54.
        if (headerOffset + 46 > zipFileData.length) {
            throw new ZipFormatException("Central directory header past the end of the data.");
        }

        UnsignedInt32 signature = new UnsignedInt32(zipFileData, headerOffset);
        if (!signature.equals(SIGNATURE)) {
            throw new ZipFormatException("Central directory header expected but not found.");
        }

        byte[] generalPurposeFlags = {zipFileData[headerOffset + 8], zipFileData[headerOffset + 9]};
        // Held in a long because an unsigned 32-bit value can exceed Integer.MAX_VALUE.
        long compressedSize = new UnsignedInt32(zipFileData, headerOffset + 20).getValue();
        long uncompressedSize = new UnsignedInt32(zipFileData, headerOffset + 24).getValue();
        int fileNameLength = new UnsignedInt16(zipFileData, headerOffset + 28).getValue();
        int extraFieldLength = new UnsignedInt16(zipFileData, headerOffset + 30).getValue();
        int fileCommentLength = new UnsignedInt16(zipFileData, headerOffset + 32).getValue();
        long relativeOffset = new UnsignedInt32(zipFileData, headerOffset + 42).getValue();

        CentralDirectoryFileHeader centralDirectoryFileHeader = new CentralDirectoryFileHeader();
        // Must run before the file name is read, since getDataOffset adds 46 to this offset.
        centralDirectoryFileHeader.setHeaderOffset(headerOffset);
        centralDirectoryFileHeader.setGeneralPurposeFlags(generalPurposeFlags);
        centralDirectoryFileHeader.setCompressedSize(compressedSize);
        centralDirectoryFileHeader.setUncompressedSize(uncompressedSize);
        centralDirectoryFileHeader.setFileNameLength(fileNameLength);
        centralDirectoryFileHeader.setExtraFieldLength(extraFieldLength);
        centralDirectoryFileHeader.setFileCommentLength(fileCommentLength);
        centralDirectoryFileHeader.setRelativeOffset(relativeOffset);
        // The end index is exclusive, so a header at 0 with a 5-byte name copies bytes 46 through
        // 50; a zero length gives an empty name.
        centralDirectoryFileHeader.setFileName(
                new String(Arrays.copyOfRange(zipFileData, centralDirectoryFileHeader.getDataOffset(),
                        fileNameLength + centralDirectoryFileHeader.getDataOffset()), "UTF-8"));
        return centralDirectoryFileHeader;
    }

    private CentralDirectoryFileHeader() {
    }

    private void setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
    }

    private void setGeneralPurposeFlags(byte[] generalPurposeFlags) {
        this.generalPurposeFlags = generalPurposeFlags;
    }

    private void setCompressedSize(long compressedSize) {
        this.compressedSize = compressedSize;
    }

    private void setUncompressedSize(long uncompressedSize) {
        this.uncompressedSize = uncompressedSize;
    }

    private void setRelativeOffset(long relativeOffset) {
        this.relativeOffset = relativeOffset;
    }

    private void setFileNameLength(int fileNameLength) {
        this.fileNameLength = fileNameLength;
    }

    private void setExtraFieldLength(int extraFieldLength) {
        this.extraFieldLength = extraFieldLength;
    }

    private void setFileCommentLength(int fileCommentLength) {
        this.fileCommentLength = fileCommentLength;
    }

    private void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns offset of the start of the header's extra data (i.e. fileName) within the source byte array.
     */
    private int getDataOffset() {
        // The name starts 46 bytes after the signature, immediately after the fixed-size fields.
        return headerOffset + 46;
    }

    /**
     * Returns the total length of this record, including the file name, extra field and file comment sections.
     */
    public int getRecordLength() {
        // With a 10-byte name, a 4-byte extra field and no comment this is 60, which the caller
        // adds to the header offset to land on the next entry.
        return 46 + fileNameLength + extraFieldLength + fileCommentLength;
    }

    /**
     * @return encrypted flag
     */
    private boolean isEncrypted() {
        // Tests only bit 0 of the low-order flag byte.
        return (generalPurposeFlags[0] & 0x1) == 1;
    }

    /**
     * For debugging - return a string representation of this object.
     */
    @Override
    public String toString() {
        // Both flag bytes are printed as one unsigned value, with the first byte as the low byte.
        return "START: END OF CENTRAL DIRECTORY RECORD\n"
                + "General purpose bit flag value = " + UnsignedInt16.readUnsignedInt16(generalPurposeFlags) + "\n"
                + "Is encrypted = " + isEncrypted() + "\n"
                + "Compressed size = " + compressedSize + "\n"
                + "Uncompressed size = " + uncompressedSize + "\n"
                + "File name length = " + fileNameLength + "\n"
                + "Extra field length = " + extraFieldLength + "\n"
                + "File comment length = " + fileCommentLength + "\n"
                + "Relative offset of local header = " + relativeOffset + "\n"
                + "File name = " + fileName + "\n"
                + "END: END OF CENTRAL DIRECTORY RECORD\n";
    }

    public String getFileName() {
        return fileName;
    }

    public long getRelativeOffset() {
        return relativeOffset;
    }
}
