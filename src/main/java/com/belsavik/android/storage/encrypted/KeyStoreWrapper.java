/*
 * Wraps a loaded KeyStore to read keys by alias and to store secret keys with one fixed protection
 * profile. Both accessors report any failure to the global ServiceLocator error listener when one
 * is set, then rethrow the same exception to the caller.
 */
package com.belsavik.android.storage.encrypted;

import android.annotation.TargetApi;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import com.belsavik.core.ServiceLocator;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.crypto.SecretKey;

class KeyStoreWrapper {
	private final KeyStore keyStore;

	KeyStoreWrapper(final KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * Entries here carry no password, so null is passed; an absent alias yields null rather than
	 * an exception.
	 */
	Key getKey(final String name) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		Key key = null;

		try {
			key = this.keyStore.getKey(name, null);
		} catch (Exception e) {
			if (ServiceLocator.errorListener != null) {
				ServiceLocator.errorListener.onErrorWithException("GET AS", e);
			}
			// Rethrowing the caught Exception compiles because Java's precise rethrow narrows it
			// to the checked types the try body can throw.
			throw e;
		}

		return key;
	}

	void setKey(final String name, final SecretKey secretKey) throws KeyStoreException {
		try {
			final KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
			final KeyStore.ProtectionParameter parameter = this.buildProtection();
			this.keyStore.setEntry(name, secretKeyEntry, parameter);
		} catch (Exception e) {
			if (ServiceLocator.errorListener != null) {
				ServiceLocator.errorListener.onErrorWithException("SET EN AS", e);
			}
			throw e;
		}
	}

	/**
	 * Permits encryption and decryption with CBC and PKCS7 padding, turns off randomized
	 * encryption so callers may supply their own IV, and needs no user authentication.
	 * KeyProtection exists only from API 23, so setKey must only be reached on such devices, which
	 * SecretKeyManager checks before calling it.
	 */
	@TargetApi(23)
	private KeyStore.ProtectionParameter buildProtection() {
		return new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
				.setRandomizedEncryptionRequired(false)
				.setUserAuthenticationRequired(false)
				.build();
	}
}
