package com.belsavik.android.zip;

import com.belsavik.android.zip.error.ZipFormatException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the end of central directory record and turns the central directory into a map keyed by
 * file name.
 */
public class ZipReader {

    private EndOfCentralDirectoryRecord endOfCentralDirectory;
    private Map<String, CentralDirectoryFileHeader> entries = new HashMap<>();
    private Map<String, LocalFileHeader> localHeaders = new HashMap<>();

    /**
     * Search through zipFileData at offsets below startByte, checking for end of central directory signatures. (Not to
     * be confused with the CentralDirectoryFileHeader signatures).
     *
     * @param zipFileData the complete zip file data in a byte array
     * @param startByte   end of the region to search for the end of central directory signature
     * @return the end of central directory record read at the last signature found
     * @throws ZipFormatException if EoCDR signature is not found or the record is malformed
     */
    public static EndOfCentralDirectoryRecord findEndOfCentralDirectory(byte[] zipFileData, int startByte)
            throws ZipFormatException {

        // Usually startByte is zipFileData.length, so that the whole data is searched.
        int endOfCentralDirectoryOffset = findEndOfCentralDirectorySignature(zipFileData, startByte);
        if (endOfCentralDirectoryOffset == -1) {
            throw new ZipFormatException("Failed to find end of central directory record.");
        }

        return EndOfCentralDirectoryRecord.read(zipFileData, endOfCentralDirectoryOffset);
    }

    /**
     * Read the central directory file headers from zipFileData based on the information in endOfCentralDirectory
     *
     * @param zipFileData         the complete zip file data in a byte array
     * @param endOfCentralDirectory record giving the entry count and the offset of the central directory
     * @return A map of filename->CentralDirectoryFileHeader objects
     * @throws ZipFormatException   if any of the headers within the central directory is malformed
     * @throws UnsupportedEncodingException if a file name cannot be decoded as UTF-8
     */
    public static Map<String, CentralDirectoryFileHeader> readCentralDirectory(byte[] zipFileData,
            EndOfCentralDirectoryRecord endOfCentralDirectory) throws ZipFormatException, UnsupportedEncodingException {

        int entryCount = endOfCentralDirectory.getEntryCount();
        Map<String, CentralDirectoryFileHeader> entries = new HashMap<>();
        // The unsigned offset is cast to int. Offsets of 2^31 and above turn negative, and
        // CentralDirectoryFileHeader.read rejects those.
        int headerOffset = (int) endOfCentralDirectory.getCentralDirectoryOffset();

        // An entry count of zero returns an empty map.
        for (int i = 0; i < entryCount; i++) {
            CentralDirectoryFileHeader centralDirectoryFileHeader = CentralDirectoryFileHeader.read(zipFileData, headerOffset);

            // If two headers share a file name, the later one replaces the earlier. The map can
            // then hold fewer than entryCount entries.
            entries.put(centralDirectoryFileHeader.getFileName(), centralDirectoryFileHeader);

            // Headers are contiguous. A header at 1000 with a 55-byte record puts the next one at
            // 1055.
            headerOffset += centralDirectoryFileHeader.getRecordLength();
        }
        return entries;
    }

    /**
     * Search backwards through zipFileData from below startByte, checking for end of central directory signatures.
     *
     * @param zipFileData the complete zip file data in a byte array
     * @param startByte   end of the region to search for the end of central directory signature
     * @return the offset of the EoCDR signature within the byte array, or -1 if none is found
     */
    private static int findEndOfCentralDirectorySignature(byte[] zipFileData, int startByte) {

        int signatureLength = EndOfCentralDirectoryRecord.SIGNATURE.toBytes().length;
        byte[] signatureBuffer = new byte[signatureLength];
        // Starts at startByte - 4 so that the whole signature lies below startByte. If startByte
        // is below 4, the loop never runs and the result is -1. startByte must not exceed
        // zipFileData.length, or arraycopy throws.
        int offset = startByte - signatureLength;
        // Scanning backwards means the match with the highest offset is returned first.
        while (offset >= 0) {
            System.arraycopy(zipFileData, offset, signatureBuffer, 0, signatureBuffer.length);
            // Compares as a little-endian value, so the bytes must appear as 0x50, 0x4b, 0x05,
            // 0x06.
            if (new UnsignedInt32(signatureBuffer).equals(EndOfCentralDirectoryRecord.SIGNATURE)) {
                return offset;
            }
            offset--;
        }
        return -1;
    }

    /**
     * For debugging - return a string representation of this object.
     */
    @Override
    public String toString() {

        // create output buffer
        StringBuilder stringBuilder = new StringBuilder();

        // store end of central directory record
        stringBuilder.append(endOfCentralDirectory);

        stringBuilder.append("\n");

        // store central directory entries
        for (CentralDirectoryFileHeader centralDirectoryFileHeader : entries.values()) {
            stringBuilder.append(centralDirectoryFileHeader);
            stringBuilder.append("\n");
        }

        // store local headers
        for (LocalFileHeader localHeader : localHeaders.values()) {
            stringBuilder.append(localHeader);
            stringBuilder.append("\n");
        }

        return stringBuilder.toString();
    }

}
