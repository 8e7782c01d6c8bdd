package com.belsavik.android.storage.encrypted;

import com.belsavik.android.storage.encrypted.Sha256Digest.Sha256DigestFactory;
import com.belsavik.app.request.ErrorListener;
import com.belsavik.util.CredentialEncoder;

import java.io.UnsupportedEncodingException;

class NameObfuscator {
	private final SaltSource salt;
	private final Sha256DigestFactory encryptorFactory;
	private final ErrorListener logger;

	private Sha256Digest encryptor;

	NameObfuscator(final SaltSource salt, final Sha256DigestFactory encryptorFactory, final ErrorListener logger) {
		this.salt = salt;
		this.encryptorFactory = encryptorFactory;
		this.logger = logger;
	}

	String obfuscate(final String str) throws CryptoException {
		try {
			// The salt is appended after the name before UTF-8 encoding; a null str is
			// concatenated as the text "null".
			final byte[] bytes = (str + this.salt.getSalt()).getBytes("UTF-8");
			final byte[] digested = getEncryptor().hash(bytes);

			return CredentialEncoder.encode(digested);
		} catch (UnsupportedEncodingException e) {
			this.logger.onErrorWithException("Failed obfuscating String", e);
			throw new CryptoException("Failed obfuscating String", e);
		}
	}

	/**
	 * Created lazily without synchronisation; if the factory throws CryptoException the field
	 * stays null and the next call tries again.
	 */
	private Sha256Digest getEncryptor() throws CryptoException {
		if (this.encryptor == null) {
			this.encryptor = this.encryptorFactory.create();
		}

		return this.encryptor;
	}
}
