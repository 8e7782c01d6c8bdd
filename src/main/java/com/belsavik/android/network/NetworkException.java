/*
 * Checked exception for failed network requests, carrying a message and optionally the underlying
 * cause.
 */
package com.belsavik.android.network;

public class NetworkException extends Exception {

    NetworkException(final String errorMessage) {
        super(errorMessage);
    }

    NetworkException(final String errorMessage, final Throwable throwable) {
        super(errorMessage, throwable);
    }
}
