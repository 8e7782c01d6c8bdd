/*
 * Encrypts a string with an RSA public key into Base64 text and reverses this with the private
 * key, using RSA with PKCS#1 v1.5 padding. Null input, a null key and any exception all yield
 * null, so a null result does not tell which of them happened.
 */
package com.belsavik.android.storage.rsa;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

class RsaCipher {

	String encrypt(String value, PublicKey publicKey) {
		if (value == null || publicKey == null) {
			return null;
		}

		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			// The plaintext is UTF-8 encoded; with this padding it may be at most the modulus size
			// in bytes minus 11, for example 245 bytes for a 2048-bit key, or doFinal throws and
			// null is returned.
			byte[] bytes = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// Base64.DEFAULT inserts line breaks, and decrypt decodes with the same flag, which
			// accepts them.
			return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
	}

	String decrypt(String value, PrivateKey privateKey) {
		if (value == null || privateKey == null) {
			return null;
		}
		try {
			byte[] bytes = android.util.Base64.decode(value, android.util.Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			bytes = cipher.doFinal(bytes);
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception ex) {
			return null;
		}
	}

}
