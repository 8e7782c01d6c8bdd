/*
 * Creates and looks up one RSA key pair in the Android Keystore under a single fixed alias.
 * getPrivateKeyEntry opens the Keystore on each call and returns the entry only when it is a
 * private key entry. generateKeyPair creates a new pair under the same alias from a
 * KeyPairGeneratorSpec. Every failure path returns null rather than throwing, so callers must
 * null-check both results.
 */
package com.belsavik.android.storage.rsa;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class KeyPairManager {

	public KeyPairManager() {
	}

	KeyStore.PrivateKeyEntry getPrivateKeyEntry() {
		try {
			KeyStore keyStore = this.openKeyStore();
			if (keyStore == null) {
				return null;
			}

			// Keystore entries here have no password, so null protection is passed; a missing
			// alias gives null.
			KeyStore.Entry keyEntry = keyStore.getEntry("BelsavikTalroVoRetailRSA", null);
			if (keyEntry == null) {
				return null;
			}

			// Any other entry type stored under the alias is treated the same as a missing one.
			if (!(keyEntry instanceof KeyStore.PrivateKeyEntry)) {
				return null;
			} else {
				return (KeyStore.PrivateKeyEntry) keyEntry;
			}

		} catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException ex) {
			return null;
		}
	}

	KeyPair generateKeyPair(Context context) {
		try {

			// Create a start and end time, for the validity range of the key pair that's about to be generated.
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			// Validity runs from now until 99 years later; a key made at a moment in year N is
			// valid until the same moment in year N + 99.
			end.add(Calendar.YEAR, 99);

			// The spec sets the alias, certificate subject, serial number and validity for the
			// certificate kept with the pair; the alias must match the one getPrivateKeyEntry
			// reads.
			KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
					.setAlias("BelsavikTalroVoRetailRSA")
					.setSubject(new X500Principal("CN=SampleTransitRetailRSA"))
					.setSerialNumber(BigInteger.valueOf(1337))
					.setStartDate(start.getTime())
					.setEndDate(end.getTime())
					.build();

			// With the AndroidKeyStore provider the generated pair is kept in the Keystore itself,
			// so it can be found later through the alias as well as returned here.
			KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
			kpGenerator.initialize(spec);

			return kpGenerator.generateKeyPair();

		} catch (NoSuchProviderException | InvalidAlgorithmParameterException | NoSuchAlgorithmException ex) {
			return null;
		}
	}

	private KeyStore openKeyStore() {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// load(null) initialises the Android Keystore, which takes no stream or password.
			keyStore.load(null);
			return keyStore;

		} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
			return null;
		}
	}

}
