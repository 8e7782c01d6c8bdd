/*
 * Opens the Android Keystore provider and wraps it; load(null) is the initialisation this provider
 * needs, as it takes no stream or password, and any failure propagates as a checked exception.
 */
package com.belsavik.android.storage.encrypted;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

class KeyStoreOpener {
	KeyStoreWrapper openKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException {
		final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);
		return new KeyStoreWrapper(keyStore);
	}
}
