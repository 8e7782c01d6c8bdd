package com.belsavik.android.zip.error;

/**
 * Exception thrown when problems are encountered while trying to read a zip file.
 */
public class ZipFormatException extends Exception {

    /**
     * A checked exception, so callers must handle malformed zip data explicitly.
     */
    public ZipFormatException(String message) {
        super(message);
    }
}
