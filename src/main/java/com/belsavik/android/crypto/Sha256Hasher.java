package com.belsavik.android.crypto;

import com.belsavik.e.crypto.Transformer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hasher that can produce SHA256 message digests from a byte array.
 */
public class Sha256Hasher implements Transformer {
	@Override
	public byte[] transform(byte[] message) {
		try {
			// A new digest is made on each call, so no state carries over between calls. The
			// result is always 32 bytes.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(message, 0, message.length);
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Could not generate sha256Hash");
		}
	}
}
