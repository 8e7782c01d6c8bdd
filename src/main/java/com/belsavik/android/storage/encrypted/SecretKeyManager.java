/*
 * Creates and retrieves named AES secret keys. A new key comes from the cached createKey256
 * generator. On API 23 and above it is also written to the Android Keystore, with any error there
 * ignored, and it is always written to the backing store under "Keys" behind a prefix of freshly
 * generated createKey128 key bytes. Reading tries the Keystore first on API 23 and above and falls
 * back to the stored copy; below API 23 only the stored copy is used. Generators and the Keystore
 * wrapper are opened once and cached in fields without synchronisation.
 */
package com.belsavik.android.storage.encrypted;

import android.os.Build;

import com.belsavik.android.storage.encrypted.AesKeyGenerator.AesKeyGeneratorFactory;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Manages secret keys, taking care of retrieving, generating and saving them, properly handling clients' minimum API versions.
 */
class SecretKeyManager {
	private final AesKeyGeneratorFactory generatorFactory;
	private final EncryptedStorageBackend store;
	private final KeyStoreOpener keyStoreOpener;

	private AesKeyGenerator generator;
	private AesKeyGenerator keyParams;
	private KeyStoreWrapper keyStore;

	SecretKeyManager(final AesKeyGeneratorFactory generatorFactory, final EncryptedStorageBackend store,
			final KeyStoreOpener keyStoreOpener) {
		this.generatorFactory = generatorFactory;
		this.store = store;
		this.keyStoreOpener = keyStoreOpener;
	}

	/**
	 * Generates a new Secret Key and saves it under the given name.
	 *
	 * @param name the key's name in KeyStore
	 *
	 * @return the Secret Key instance
	 *
	 * @throws CryptoException if something goes wrong
	 */
	SecretKey getOrCreateKey(final String name) throws CryptoException {
		final SecretKey key;
		try {
			// A generator failure is wrapped and thrown before anything is saved, so no Keystore
			// entry or file is written.
			key = getGenerator().generateKey();
		} catch (CryptoException e) {
			throw new CryptoException("Failed creating", e);
		}

		// The Keystore entry is optional: any exception while saving it is swallowed, and the
		// stored copy written below is what getKey can fall back to.
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				saveToKeyStore(name, key);
			} catch (final Exception e) {
				// Just ignore, we're saving into a store anyway.
			}
		}

		try {
			// A failure here throws even if the Keystore save succeeded, so the caller gets no key
			// although a Keystore entry may now exist under the name.
			saveKey(name, key);
		} catch (CryptoException e) {
			throw new CryptoException("Failed creating", e);
		}

		return key;
	}

	/**
	 * Reads an AES key from the KeyStore, falling back to the file store.
	 *
	 * @throws CryptoException in case it cannot read the key
	 */
	SecretKey getKey(final String name) throws CryptoException {
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				final SecretKey key = loadKeyStoreKey(name);
				// A null Keystore key, meaning the alias is absent, falls through to the stored
				// copy.
				return key != null ? key : loadLegacyKey(name);
			} catch (Exception e) {
				// Any failure, including an entry that is not a SecretKey, also falls back to the
				// stored copy.
				return loadLegacyKey(name);
			}
		} else {
			return loadLegacyKey(name);
		}
	}

	private SecretKey loadLegacyKey(final String name) throws CryptoException {
		final ValueResult<byte[]> result = this.store.loadBytes("Keys", name);
		// An error in the result becomes an exception; a result with neither value nor error (no
		// file) returns null below, so callers must handle a null key.
		if (result.hasError()) {
			throw new CryptoException("Failed retrieving: " + result.getError());
		}

		final byte[] bytes = result.getValue();
		if (bytes == null) {
			return null;
		}

		// Drops the prefix that saveKey writes, which is getKeySize() / 8 bytes of the
		// createKey128 generator. For example, a size of 128 gives 16 bytes, so a 48-byte record
		// keeps bytes 16 to 47, a 32-byte key. A record shorter than the prefix makes copyOfRange
		// throw IllegalArgumentException.
		final byte[] resource = Arrays.copyOfRange(bytes, getKeyParams().getKeySize() / 8, bytes.length);
		return new SecretKeySpec(resource, "AES");
	}

	private SecretKey loadKeyStoreKey(final String name) throws CryptoException {
		final Key key;
		try {
			key = getKeyStore().getKey(name);
		} catch (final Exception e) {
			throw new CryptoException("Failed retrieving", e);
		}
		if (key == null) {
			return null;
		}
		else if (!(key instanceof SecretKey)) {
			throw new CryptoException("Retrieved KeyStore entry but it's not of the expected type");
		} else {
			return (SecretKey) key;
		}
	}

	private void saveToKeyStore(final String name, final SecretKey secretKey)
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		final KeyStoreWrapper keyStore = this.getKeyStore();
		keyStore.setKey(name, secretKey);
	}

	private void saveKey(final String name, final SecretKey secretKey) throws CryptoException {
		// The prefix is the encoded form of a fresh createKey128 key; loadLegacyKey skips exactly
		// getKeySize() / 8 bytes, so that length and this encoded length must stay equal.
		final byte[] salt = this.getKeyParams().generateKey().getEncoded();
		final byte[] keyBytes = secretKey.getEncoded();
		final byte[] bytes = ByteArrays.concat(salt, keyBytes);

		final boolean success = this.store.saveBytes("Keys", name, bytes);
		if (!success) {
			throw new CryptoException("Failed saving");
		}
	}

	/**
	 * Opens the Keystore on first use and caches it; if opening throws, the field stays null and
	 * the next call tries again.
	 */
	private KeyStoreWrapper getKeyStore()
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		if (this.keyStore == null) {
			this.keyStore = this.keyStoreOpener.openKeyStore();
		}
		return this.keyStore;
	}

	private AesKeyGenerator getGenerator() throws CryptoException {
		if (this.generator == null) {
			this.generator = this.generatorFactory.createKey256();
		}

		return this.generator;
	}

	private AesKeyGenerator getKeyParams() throws CryptoException {
		if (this.keyParams == null) {
			this.keyParams = this.generatorFactory.createKey128();
		}

		return this.keyParams;
	}
}
