/*
 * Creates AES keys of one size fixed at construction. The nested factory offers 256-bit and
 * 128-bit generators and passes in the listener that is told when no AES key generator can be
 * obtained.
 */
package com.belsavik.android.storage.encrypted;

import com.belsavik.app.request.ErrorListener;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * AES symmetric key generator. Separate instances for different key sizes are required.
 */
class AesKeyGenerator {

    private static final String TAG = "b";

    /**
     * Kept so callers can derive byte lengths; 128 bits gives the 16 bytes EncryptedFileStore uses
     * as its IV length.
     */
    private final int keySize;
    private final KeyGenerator generator;

    private AesKeyGenerator(final ErrorListener logger, final int keySize)
            throws CryptoException {

        this.keySize = keySize;

        try {
            this.generator = KeyGenerator.getInstance("AES");
            generator.init(keySize);
        } catch (NoSuchAlgorithmException e) {
            logger.onErrorWithException(TAG + ": Failed instantiating AES key generator", e);

            throw new CryptoException("Failed instantiating AES key generator", e);
        }
    }

    SecretKey generateKey() {
        // Each call returns a new random key of keySize bits.
        return generator.generateKey();
    }

    int getKeySize() {
        return keySize;
    }

    static class AesKeyGeneratorFactory {

        private final ErrorListener logger;

        AesKeyGeneratorFactory(final ErrorListener logger) {
            this.logger = logger;
        }

        AesKeyGenerator createKey256() throws CryptoException {
            return new AesKeyGenerator(logger, 256);
        }

        AesKeyGenerator createKey128() throws CryptoException {
            return new AesKeyGenerator(logger, 128);
        }
    }
}
