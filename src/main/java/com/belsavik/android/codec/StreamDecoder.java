package com.belsavik.android.codec;

import com.belsavik.android.zip.error.ZipFormatException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Turns a whole input array into a readable stream.
 */
public interface StreamDecoder {
    InputStream decode(byte[] bytes) throws ZipFormatException, UnsupportedEncodingException;
}
