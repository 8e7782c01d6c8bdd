/*
 * Checked exception for key generation, cipher and stored-key failures, with an optional cause.
 */
package com.belsavik.android.storage.encrypted;

class CryptoException extends Exception {

    CryptoException(final String message) {
        super(message);
    }

    CryptoException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
