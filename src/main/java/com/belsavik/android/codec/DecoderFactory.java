package com.belsavik.android.codec;

/**
 * Supplies the StreamDecoder used for protected input; every call returns a new
 * ProtectedDataDecoder.
 */
public class DecoderFactory {
    public DecoderFactory() {
    }

    /**
     * Each call builds a new decoder, so callers never share one.
     */
    public StreamDecoder createDecoder() {
        return new ProtectedDataDecoder();
    }
}
