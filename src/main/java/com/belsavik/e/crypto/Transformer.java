package com.belsavik.e.crypto;

/**
 * Transformer strategy interface
 */
public interface Transformer {
	/**
	 * Used as the hash in ResourceHandler.hmac, including to shorten keys over 64 bytes.
	 */
	public byte[] transform(byte[] message);
}
