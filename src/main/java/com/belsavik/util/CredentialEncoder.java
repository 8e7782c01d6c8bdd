/*
 * Converts bytes to and from URL-safe Base64 text without line breaks. encode keeps the trailing
 * '=' padding and encodeToken drops it.
 */
package com.belsavik.util;

import android.util.Base64;

/**
 * Base64 in the URL- and file-name-safe alphabet.
 */
public class CredentialEncoder {

    public static String encode(final byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** Encodes without padding */
    public static String encodeToken(final byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static byte[] decode(final String text) {
        return Base64.decode(text, Base64.URL_SAFE);
    }
}
