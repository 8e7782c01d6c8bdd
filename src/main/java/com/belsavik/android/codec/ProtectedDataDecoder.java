package com.belsavik.android.codec;

import com.belsavik.android.zip.error.ZipFormatException;
import com.belsavik.android.zip.CentralDirectoryFileHeader;
import com.belsavik.android.zip.UnsignedInt32;
import com.belsavik.android.zip.ZipReader;
import com.belsavik.android.io.ByteArrays;
import com.belsavik.crypto.AesCipher;
import com.belsavik.crypto.CipherFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

/**
 * Reverses the protected layout. The last 45 bytes form a trailer: 8 bytes, a 32-byte key, a
 * 4-byte length and one final byte. The trailer is stripped from the result.
 */
public class ProtectedDataDecoder implements StreamDecoder {
    public ProtectedDataDecoder() {
    }

    @Override
    public InputStream decode(byte[] input) throws ZipFormatException, UnsupportedEncodingException {
        // The caller's array is never modified, because decodeBytes works on a clone.
        byte[] decoded = decodeBytes(input);
        return new ByteArrayInputStream(decoded);
    }

    private byte[] decodeBytes(byte[] input) throws ZipFormatException, UnsupportedEncodingException {
        byte[] buffer = input.clone();
        // The 128-byte block ends just before the final byte. For a 1000-byte input it covers
        // 871..998.
        int headerStart = buffer.length - 1 - 128;
        // This has to run before the length and key are read, because it rewrites bytes at the
        // tail.
        shiftTrailer(buffer, headerStart);
        // The 4-byte length ends one byte before the end. For 1000 bytes it is read from index
        // 995.
        int payloadLen = (int) UnsignedInt32.readUnsignedInt32(buffer, buffer.length - 1 - 4);
        // a 32-byte key sits just before the trailing length field
        int keyStart = buffer.length - 1 - 4 - 32;
        byte[] key = ByteArrays.copyRange(buffer, keyStart, keyStart + 32);
        decryptPayload(buffer, key, payloadLen, keyStart);
        // The central directory is searched only below keyStart and is parsed after decryption, so
        // it is read in decrypted form.
        Collection<CentralDirectoryFileHeader> headers = ZipReader.readCentralDirectory(buffer,
                ZipReader.findEndOfCentralDirectory(buffer, keyStart)).values();
        applyXorMask(buffer, headers, payloadLen);
        // Keeps everything before the 8 bytes that precede the key. For 1000 bytes this keeps
        // 0..954.
        return ByteArrays.head(buffer, keyStart - 8);
    }

    // unmasks the first 64 bytes at each entry's local header offset
    private void applyXorMask(byte[] buffer, Collection<CentralDirectoryFileHeader> headers, long payloadLen) {
        for (CentralDirectoryFileHeader fh : headers) {
            // The header offset is cast to int, so it must fit below 2^31.
            int offset = (int) fh.getRelativeOffset();

            for (int i = 0; i < 64; ++i) {
                int idx = offset + i;
                // This return ends the whole method, so headers later in the collection are left
                // masked.
                if (idx >= payloadLen) {
                    return;
                }

                // Byte i of each entry is XORed with 2i+1, which runs 1, 3, 5 ... 127.
                int mask = i * 2 + 1;
                buffer[idx] ^= mask;
            }
        }

    }

    // moves cipherLen down until the range up to keyStart is a whole number of 16-byte blocks
    private int alignDown(int keyStart, int cipherLen) {
        // Lowering cipherLen raises the distance to keyStart. For example, keyStart 963 and
        // cipherLen 500 stop at 499, a 464-byte range.
        for (; (keyStart - cipherLen) % 16 != 0; --cipherLen) {
        }

        return cipherLen;
    }

    private int blockCount(int keyStart, int alignedStart) {
        // For example, a range of 464 bytes gives 29 blocks.
        return (keyStart - alignedStart) / 16;
    }

    /**
     * Decrypts in place from the aligned start up to keyStart. This can take in up to 15 bytes
     * before cipherLen.
     */
    private void decryptPayload(byte[] buffer, byte[] key, int cipherLen, int keyStart) {
        int alignedStart = alignDown(keyStart, cipherLen);
        int blocks = blockCount(keyStart, alignedStart);
        AesCipher cipher = CipherFactory.create(false);
        cipher.setKey(key, null);
        cipher.doFinal(false, buffer, alignedStart, blocks);
    }

    private void shiftTrailer(byte[] buffer, int headerStart) {
        AesCipher.modPow(buffer, headerStart, 2);
        int dataStart = headerStart + 128;

        // Runs once. It moves the final byte to headerStart and zeroes the original position.
        for (int i = 0; i < 1; ++i) {
            buffer[headerStart + i] = buffer[dataStart + i];
            buffer[dataStart + i] = 0;
        }

    }
}
