/*
 * Stores byte arrays on disk encrypted and reads them back, checking each layer. save calls write,
 * which wraps the data in an envelope with the serialized rules token (addHeader), encrypts it
 * under a fresh key, and writes the version, padding, key, checksum bytes and ciphertext. load
 * reverses this through unwrap and decodeEnvelope when the stored version is 3. Otherwise it tries
 * the older copy with ResourceHandler and re-saves any data it recovers in the current format.
 */
package com.belsavik.e.cache;

import com.belsavik.crypto.AesCipher;
import com.belsavik.crypto.CipherFactory;
import com.belsavik.core.ServiceLocator;
import com.belsavik.util.Checksum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * FileCache caches data to disk.
 */
public class FileCache extends ResourceLoader {

    /**
     * Format number written as the second byte of each file; only versions 1 and 2 take the legacy
     * path in load.
     */
    private static final int VERSION = 3;

/**
 * Loads data from disk.
 * @param key A key under which to load the data from the cache
 * @return The data loaded from the disk cache.
 */
    @Override
    public byte[] load(String key) throws Exception {
        if (!ServiceLocator.fileStore.exists(key)) {
            return null;
        }
        byte[] data = null;
        byte[] resData = fetchResource(key, true);
        int thisVersion = readShort(resData);
        if (thisVersion == VERSION) {
            try {
                // V3
                data = unwrap(key, resData);
                return data;
            } catch (Exception ex) {
                // An unwrap failure is swallowed only when a secondary copy exists to fall back
                // on; otherwise the exception reaches the caller.
                if (!ServiceLocator.fileStore.secondaryExists(key)) {
                    throw ex;
                }
            }
        }
        // The copy fetched with false is the fallback and may be null. The report then ends in Stn
        // when a secondary copy exists and Sfn when not, so a 120-byte version 3 primary under key
        // a gives a P3 120 Stn.
        byte[] oldResData = fetchResource(key, false);
        int oldVersion = readShort(oldResData);
        // Report
        String report = key + " P" + readShort(resData) + " " + resData.length +
                " S" + (oldResData == null ? (ServiceLocator.fileStore.secondaryExists(key) ? "tn" : "fn"): oldVersion + " " + oldResData.length);
        // Old versions
        if (oldResData != null && (oldVersion == 2 || oldVersion == 1)) {
            try {
                // Legacy versions need both copies; an exception leaves data null, so control
                // falls to the error report.
                data = ResourceHandler.loadResource(key, resData, oldResData);
            } catch (Exception ex) {
                // falls through to the report below
            }
            if (data != null) {
                try {
                    // Rewrites the recovered data in the version 3 format; a failed save is
                    // reported, but the data is still returned.
                    save(key, data);
                } catch (Exception ex) {
                    ServiceLocator.errorListener.onErrorWithException("R v2o ", ex);
                }
                return data;
            }
        }
        ServiceLocator.errorListener.onError(report);
        return null;
    }
/**
 * Saves data to disk.
 * @param key The key to save the data under
 * @param data The data to save to the disk cache
 */
    @Override
    public void save(String key, byte[] data) throws IOException {
        write(key, data);
    }
/**
 * Extracts data from an encrypted file.
 * @param key The key under which the data is stored
 * @param fileData The data to decrypt
 * @return The data
 */
    static byte[] unwrap(String key, byte[] fileData) throws Exception {
        byte[] data = null;
        if (fileData == null || fileData.length == 0) {
            throw new IOException("F0");
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(fileData);
        // The layout from write is: a zero byte, the version byte, a padding length and that many
        // random bytes, the 32-byte key, a second padding block, checksum byte 1, the ciphertext,
        // and checksum byte 0. These skips pass the first two bytes and the first padding.
        stream.skip(2);
        stream.skip(readByte(stream, "F1"));

        // Read AES key
        byte[] key1 = new byte[32];
        if (stream.read(key1, 0, key1.length) == -1) { throw new IOException("F2"); }
        stream.skip(readByte(stream, "F3"));
        byte chk2 = (byte)readByte(stream, "F4");

        // Read data
        int dlen = stream.available();
        if (dlen == 0) { throw new IOException("F5"); }
        dlen--;
        byte[] data2 = new byte[dlen];

        if (stream.read(data2, 0, data2.length) == -1) { throw new IOException("F6"); }
        byte chk1 = (byte)readByte(stream, "F7");

        // Checksums
        byte[] c = Checksum.compute(data2);
        // Both checksum bytes must match a recomputation over the ciphertext before decryption is
        // tried.
        if (!(c[0] == chk1 && c[1] == chk2)) { throw new IOException("R chk3"); }

        // Decrypt
        AesCipher decrypter = CipherFactory.create(false);
        decrypter.setKey(key1, null);
        byte[] data3 = ServiceLocator.cipherEngine.decryptMessage(data2, decrypter);
        if (data3 != null) {
            data = decodeEnvelope(key, data3);
        }

        return data;
    }

    static byte[] decodeEnvelope(String key, byte[] data3) throws Exception {
        // Read SAS
        int tokenlen = ((data3[0] & 255) << 8 | (data3[1] & 255));
        // Rejects a token length that leaves fewer than 3 bytes for the data length field after
        // the 2-byte prefix and the token.
        if (tokenlen > data3.length - 2 - 3) { throw new Exception("R illenv " + key); }
        StringBuilder token = new StringBuilder(tokenlen);
        int offset = 2;
        while (offset < tokenlen + 2) {
            char ch = (char)data3[offset++];
            token.append(ch);
        }
        if (!ServiceLocator.rules.matches(key, token.toString())) { throw new Exception("R SAS " + key); }

        // Read data
        int dataLen = ((data3[offset++] & 255) << 16) | ((data3[offset++] & 255) << 8) | (data3[offset] & 255);
        if (dataLen > data3.length - offset) { throw new Exception("R illdata " + key); }

        byte[] data = new byte[dataLen];
        // offset still points at the last length byte, so the payload starts one past it.
        System.arraycopy(data3, offset + 1, data, 0, data.length);
        return data;
    }

/**
 * Writes a file to disk.
 * @param key The key under which to write the file.
 * @param data The data to write to the file
 */
    static void write(String key, byte[] data) throws IOException {
        // Nothing to write
        if (data == null || data.length == 0) { warnNoFile(key); return; }

        OutputStream stream = null;
        try {
            // SAS is part of the data that we encrypt
            byte[] data3 = addHeader(data);

            // Generate key
            byte[] key1 = ServiceLocator.cipherEngine.generateKey();

            // Encrypt
            AesCipher c = CipherFactory.create(false);
            byte[] data2 = ServiceLocator.cipherEngine.encryptMessage(key1, data3, c);

            // Checksums
            byte[] chk1 = Checksum.compute(data2);
            // The padding length is the block size modulo 50 plus 1, so 1 to 50 bytes; a block
            // size of 16 gives 17 random bytes, counted first so unwrap can skip them.
            byte chk2a = (byte)(Math.abs(ServiceLocator.cipherEngine.getBlockSize() % 50) + 1);
            byte chk3a = (byte)(Math.abs(ServiceLocator.cipherEngine.getBlockSize() % 50) + 1);
            
            // Write
            warnNoFile(key);
            stream = ServiceLocator.fileStore.openWrite(key);
            if (stream == null) { throw new IOException("W null s " + key); }

            stream.write(0);
        
            stream.write(VERSION);

            stream.write(chk2a);
            stream.write(ServiceLocator.cipherEngine.randomBytes(chk2a));

            stream.write(key1);

            stream.write(chk3a);
            stream.write(ServiceLocator.cipherEngine.randomBytes(chk3a));

            // The checksum bytes straddle the ciphertext: index 1 goes before it and index 0 is
            // the file's last byte, matching the reads in unwrap.
            stream.write(chk1[1]);

            stream.write(data2);

            stream.write(chk1[0]);
        } finally {
            ServiceLocator.fileStore.closeStream(stream);
            ServiceLocator.fileStore.deleteFile(key);
        }
    }

    /**
     * Reports, without throwing, a missing primary file or an existing secondary copy that cannot
     * be deleted; exceptions go to the error listener.
     */
    static void warnNoFile(String key) {
        try {
            if (!ServiceLocator.fileStore.exists(key)) {
                ServiceLocator.errorListener.onError("W nodel " + key);
            }
            if (ServiceLocator.fileStore.secondaryExists(key) && !ServiceLocator.fileStore.deleteSecondary(key)) {
                ServiceLocator.errorListener.onError("W nodel2 " + key);
            }
        } catch (Exception ex) {
            ServiceLocator.errorListener.onErrorWithException("W Ex nodel  " + key, ex);
        }
    }

    static byte[] addHeader(byte[] data) {
        String token = ServiceLocator.rules.serialize();
        byte[] data2 = new byte[data.length + token.length() + 5];

        data2[0] = (byte)(token.length() >> 8);
        data2[1] = (byte)token.length();
        int offset = 2;
        for (int i = 0, c = token.length(); i < c; i++) {
            char ch = token.charAt(i);
            // Chars above 255 become '~' so each fits one byte; the 2-byte length prefix allows up
            // to 65,535.
            data2[offset++] = (byte)(ch > 255 ? '~' : ch);
        }

        // Three big-endian bytes hold the length, up to 16,777,215.
        data2[offset++] = (byte)(data.length >> 16);
        data2[offset++] = (byte)(data.length >> 8);
        data2[offset++] = (byte)(data.length);

        System.arraycopy(data, 0, data2, offset, data.length);
        return data2;
    }
}
