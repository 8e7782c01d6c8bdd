/*
 * Wraps one AES key with two CBC ciphers, one per direction. Each cipher is locked while in use,
 * so concurrent callers on one instance cannot interleave init and doFinal. Every call supplies
 * its own IV. Failures are reported to the error listener and then rethrown as CryptoException.
 * Instances come only from the nested factory, which carries the listener.
 */
package com.belsavik.android.storage.encrypted;

import com.belsavik.app.request.ErrorListener;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Thread safe encryptor.
 */
class AesCipher {

    private static final String TAG = "a";

    private final SecretKey key;
    private final ErrorListener logger;
    /**
     * A cipher keeps state between init and doFinal. Separate encrypt and decrypt instances let
     * one direction run while the other is locked.
     */
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    private AesCipher(final SecretKey key, final ErrorListener errorLogger) throws CryptoException {
        this.key = key;
        this.logger = errorLogger;

        try {
            this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
        } catch (Exception e) {
            String msg = TAG + ": Failed setting up Cipher instances for encryption and decryption";
            logger.onErrorWithException(msg, e);

            throw new CryptoException("Failed setting up Cipher instances for encryption and decryption", e);
        }
    }

    byte[] encrypt(final byte[] data, final byte[] initVector) throws CryptoException {
        try {
            final AlgorithmParameterSpec parameterSpec = createIvSpec(initVector);
            final byte[] encrypted;

            synchronized (encryptCipher) {
                // Re-initialising on every call resets the cipher with the caller's IV. The IV
                // must be 16 bytes, the AES block size, or init throws and the call fails with a
                // CryptoException.
                encryptCipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec);
                // PKCS7 padding rounds the output up to the next multiple of 16, adding a full
                // block when the input is already aligned: 5 bytes become 16, and 32 bytes become
                // 48.
                encrypted = encryptCipher.doFinal(data);
            }

            return encrypted;
        } catch (Exception e) {
            logger.onErrorWithException(TAG + ": Failed encryption", e);

            throw new CryptoException("Failed encryption", e);
        }
    }

    byte[] decrypt(final byte[] encrypted, final byte[] initVector) throws CryptoException {
        try {
            final AlgorithmParameterSpec parameterSpec = createIvSpec(initVector);
            final byte[] decrypted;

            synchronized (decryptCipher) {
                decryptCipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);
                decrypted = decryptCipher.doFinal(encrypted);
            }

            return decrypted;
        } catch (Exception e) {
            logger.onErrorWithException(TAG + ": Failed decryption", e);

            throw new CryptoException("Failed decryption", e);
        }
    }

    private AlgorithmParameterSpec createIvSpec(final byte[] initVector) {
        return new IvParameterSpec(initVector);
    }

    static class AesCipherFactory {

        private final ErrorListener logger;

        AesCipherFactory(final ErrorListener logger) {
            this.logger = logger;
        }

        AesCipher create(final SecretKey key) throws CryptoException {
            return new AesCipher(key, logger);
        }
    }
}
