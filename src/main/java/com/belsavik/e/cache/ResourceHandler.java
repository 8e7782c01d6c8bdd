package com.belsavik.e.cache;

import com.belsavik.crypto.AesCipher;
import com.belsavik.crypto.CipherFactory;
import com.belsavik.core.ServiceLocator;

/**
 * Read-only loader. save always throws, and load combines two stored files for the same url.
 */
public class ResourceHandler extends ResourceLoader {

	// HMAC key for deriving resource keys
	protected static final byte[] keyData = new byte[64];

	@Override
	public void save(String url, byte[] payload) throws Exception {
		// Writes are always rejected. A WriteTask run against this loader reports the failure as
		// code 507.
		throw new Exception();
	}

	@Override
	public byte[] load(String url) {
		// The primary file is the one that gets decrypted. The secondary file only feeds the key
		// derivation.
		byte[] keyFile = fetchResource(url, true);
		byte[] dataFile = fetchResource(url, false);
		return loadResource(url, keyFile, dataFile);
	}

	static byte[] loadResource(String url, byte[] keyFile, byte[] dataFile) {
		try {

			// Either file missing gives null, and so does any exception. Callers cannot tell an
			// absent entry from an unreadable one.
			byte[] key = decryptResource(dataFile);
			if (key == null) {
				return null;
			}

			if (keyFile == null) {
				return null;
			}

			AesCipher aesCipher = CipherFactory.create(false);
			aesCipher.setKey(key, null);

			return ServiceLocator.cipherEngine.decryptMessage(keyFile, aesCipher);
		} catch (Exception ex) {
			return null;
		}
	}

	static byte[] decryptResource(byte[] dataFile) {
		if (dataFile == null) {
			return null;
		}

		byte[] iv = extractSegment(dataFile, 2);
		byte[] input = concat(iv, getAppId());
		return hmac(keyData, input);
	}

	static byte[] extractSegment(byte[] dataFile, int i) {
		// The byte at index i is signed and gives the offset; 32 bytes are copied from i + offset
		// + 1. Example: with i = 2 and dataFile[2] = 5, bytes 8..39 are copied. A bad offset
		// throws, and loadResource turns that into null.
		int start = dataFile[i];
		byte[] iv = new byte[32];
		System.arraycopy(dataFile, i + start + 1, iv, 0, 32);
		return iv;
	}

	static byte[] getAppId() {
		return ServiceLocator.stringStore.get().getBytes();
	}

	static byte[] concat(byte[] iv, byte[] input) {
		byte[] concat = new byte[iv.length + input.length];
		System.arraycopy(iv, 0, concat, 0, iv.length);
		System.arraycopy(input, 0, concat, iv.length, input.length);
		return concat;
	}

	/**
	 * 
	 * @param key
	 *            The HMAC key
	 * @param message
	 *            The message being signed
	 * @return The HMAC signature
	 */
	static final byte[] hmac(byte[] key, byte[] message) {
		// Keys longer than 64 bytes are transformed first, and shorter keys are zero-padded to 64.
		// The checks run in that order, so a transformed key under 64 bytes is padded as well.
		final int b = 64;

		// Ensure that we have a suitable length key
		if (key.length > b) {
			key = ServiceLocator.transformer.transform(key);
		}
		if (key.length < b) {
			byte[] newKey = new byte[b];
			System.arraycopy(key, 0, newKey, 0, key.length);
			for (int i = key.length; i < b; i++) {
				newKey[i] = 0;
			}
			key = newKey;
		}

		// XOR the key with the ipad and opad
		byte[] ipad = new byte[64];
		byte[] opad = new byte[64];
		for (int i = 0; i < b; i++) {
			ipad[i] = (byte) (key[i] ^ 0xca);
			opad[i] = (byte) (key[i] ^ 0xa1);
		}

		// The message is hashed behind opad, then that hash behind ipad. Swapping the pads or the
		// order changes every derived key, so files already stored would no longer decrypt.
		byte[] concat = new byte[opad.length + message.length];
		System.arraycopy(opad, 0, concat, 0, opad.length);
		System.arraycopy(message, 0, concat, opad.length, message.length);
		byte[] hash = ServiceLocator.transformer.transform(concat);
		byte[] concat2 = new byte[ipad.length + hash.length];
		System.arraycopy(ipad, 0, concat2, 0, ipad.length);
		System.arraycopy(hash, 0, concat2, ipad.length, hash.length);
		return ServiceLocator.transformer.transform(concat2);
	}
}
