package com.belsavik.text;

/**
 * Decodes an encoded string.
 */
public interface StringDecoder {
    /**
     * Implementations define the encoding; this fixes only the call.
     */
    String decode(String s);
}
