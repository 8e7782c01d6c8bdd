/*
 * Wraps one SHA-256 MessageDigest and serialises hash calls on it, because the digest holds
 * internal state while it works. Creation failures are logged and rethrown as CryptoException. The
 * nested factory carries the error listener into each new instance.
 */
package com.belsavik.android.storage.encrypted;

import com.belsavik.app.request.ErrorListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Thread safe SHA-2 calculator.
 */
class Sha256Digest {

    private static final String TAG = "g";

    private final MessageDigest digest;

    private Sha256Digest(final ErrorListener logger) throws CryptoException {
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            logger.onErrorWithException(TAG + ": Failed creating SHA-256 instance", e);

            throw new CryptoException("Failed creating SHA-256 instance", e);
        }
    }

    byte[] hash(final byte[] data) {
        synchronized (digest) {
            // digest(data) hashes the input and resets the digest, so each call starts clean and
            // returns 32 bytes.
            return digest.digest(data);
        }
    }

    static class Sha256DigestFactory {

        private final ErrorListener logger;

        Sha256DigestFactory(final ErrorListener logger) {
            this.logger = logger;
        }

        Sha256Digest create() throws CryptoException {
            return new Sha256Digest(logger);
        }
    }
}
