package com.belsavik.e.crypto;

import java.util.Vector;

/**
 * Supplies padding bytes and the keys that CipherEngine.generateKey absorbs.
 */
public interface CipherSource {

	public byte[] nextBytes(int length);

	public void reset();

	/**
	 * Returns the key repository
	 * 
	 * @return Vector of keys
	 */
	public Vector getKeys();
}
