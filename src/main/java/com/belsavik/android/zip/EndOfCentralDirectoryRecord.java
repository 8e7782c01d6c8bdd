package com.belsavik.android.zip;

import com.belsavik.android.zip.error.ZipFormatException;

/**
 * Represents the record found at the end of the central directory of a zip file.
 */
public class EndOfCentralDirectoryRecord {

    /**
     * Package-private so that ZipReader can scan the data for these four bytes.
     */
    static final UnsignedInt32 SIGNATURE = new UnsignedInt32(0x06054b50);

    private int entryCount;
    private long centralDirectorySize;
    private long centralDirectoryOffset;

    /**
     * Read a end of central directory record from a byte array.
     *
     * @param zipFileData byte array containing the complete zip file data
     * @param recordOffset offset within the byte array at which the record may be found
     * @return a newly created EndOfCentralDirectoryRecord
     * @throws ZipFormatException if format does not match the specification
     */
    static EndOfCentralDirectoryRecord read(byte[] zipFileData, int recordOffset)
            throws ZipFormatException {

        // Requires recordOffset + 20 <= zipFileData.length. Otherwise the reads below throw
        // ArrayIndexOutOfBoundsException rather than ZipFormatException.
        UnsignedInt32 signature = new UnsignedInt32(zipFileData, recordOffset);
        if (!signature.equals(SIGNATURE)) {
            throw new ZipFormatException("End of central directory record expected but not found.");
        }

        // Offset 10 is the 16-bit total entry count, so it is at most 65535. Bytes 4 to 9,
        // including the count at offset 8, are not read.
        int entryCount = new UnsignedInt16(zipFileData, recordOffset + 10).getValue();
        long centralDirectorySize = new UnsignedInt32(zipFileData, recordOffset + 12).getValue();
        // This is unsigned 32-bit. ZipReader casts it to int, so values of 2^31 and above become
        // negative there.
        long centralDirectoryOffset = new UnsignedInt32(zipFileData, recordOffset + 16).getValue();

        EndOfCentralDirectoryRecord endOfCentralDirectoryRecord = new EndOfCentralDirectoryRecord();
        endOfCentralDirectoryRecord.setEntryCount(entryCount);
        endOfCentralDirectoryRecord.setCentralDirectorySize(centralDirectorySize);
        endOfCentralDirectoryRecord.setCentralDirectoryOffset(centralDirectoryOffset);
        return endOfCentralDirectoryRecord;
    }

    private EndOfCentralDirectoryRecord() {
    }

    private void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    private void setCentralDirectoryOffset(long centralDirectoryOffset) {
        this.centralDirectoryOffset = centralDirectoryOffset;
    }

    private void setCentralDirectorySize(long centralDirectorySize) {
        this.centralDirectorySize = centralDirectorySize;
    }

    int getEntryCount() {
        return entryCount;
    }

    long getCentralDirectoryOffset() {
        return centralDirectoryOffset;
    }

    /**
     * For debugging - return a string representation of this object.
     */
    @Override
    public String toString() {
        return "START: END OF CENTRAL DIRECTORY RECORD\n"
                + "Total number of entries in the central directory = " + entryCount + "\n"
                + "Size of the central directory = " + centralDirectorySize + "\n"
                + "Offset of start of central directory = " + centralDirectoryOffset + "\n"
                + "END: END OF CENTRAL DIRECTORY RECORD\n";
    }
}
