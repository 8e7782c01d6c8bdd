/*
 * Key-value store that encrypts each value with the app's RSA public key, keeps the Base64
 * ciphertext as a file through AppDirStorage, and decrypts it with the matching private key on
 * read. The key pair is looked up in the Keystore on every write and read, and a write generates
 * it when no entry exists yet. Folder and file names reach storage unchanged, and list returns the
 * stored file names.
 */
package com.belsavik.android.storage.rsa;

import android.content.Context;

import com.belsavik.android.storage.SecureKeyValueStore;
import com.belsavik.android.storage.encrypted.ValueResult;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;

public class RsaSecureStore implements SecureKeyValueStore {

	private Context context;
	private KeyPairManager keyPairManager;
	private AppDirStorage appDirStorage;
	private RsaCipher cipher;

	public RsaSecureStore(Context context) {
		this.context = context;

		keyPairManager = new KeyPairManager();
		appDirStorage = new AppDirStorage(context);
		cipher = new RsaCipher();
	}

	@Override
	public boolean writeValue(String folder, String fileName, String value) {
		if (value == null) {
			return false;
		}

		String encrypted = encryptWithPublicKey(value);
		if (encrypted == null) {
			return false;
		}

		return this.appDirStorage.write(folder, fileName, encrypted);
	}

	@Override
	public ValueResult<String> readValue(String folder, String fileName) {
		String encrypted = this.appDirStorage.read(folder, fileName);
		// A missing file, a blank name and a read error all look the same here: a result with no
		// value and no error.
		if (encrypted == null) {
			return new ValueResult<String>(null, null);
		}

		String decrypted = decryptWithPrivateKey(encrypted);
		// A file that exists but cannot be decrypted, including when no private key entry exists,
		// gives an error result with a null value.
		return new ValueResult<String>(decrypted, decrypted == null ? "Failed decrypting value" : null);
	}


	@Override
	public boolean deleteValue(String folder, String fileName) {
		return this.appDirStorage.remove(folder, fileName);
	}

	public List<String> list(String folder) {
		return this.appDirStorage.list(folder);
	}

	private String encryptWithPublicKey(String value) {
		if (value == null) {
			return null;
		}

		KeyPair keyPair;
		PublicKey publicKey;
		KeyStore.PrivateKeyEntry keyEntry = this.keyPairManager.getPrivateKeyEntry();
		if (keyEntry == null) {
			// The first write creates the pair; if generation fails, publicKey stays null and the
			// write is refused.
			keyPair = this.keyPairManager.generateKeyPair(this.context);
			publicKey = keyPair != null ? keyPair.getPublic() : null;
		} else {
			// For an existing entry the public key is taken from the certificate stored with it.
			publicKey = keyEntry.getCertificate() != null ? keyEntry.getCertificate().getPublicKey() : null;
		}

		if (publicKey == null) {
			return null;
		}

		return this.cipher.encrypt(value, publicKey);
	}

	private String decryptWithPrivateKey(String value) {
		if (value == null) {
			return null;
		}

		PrivateKey privateKey;
		KeyStore.PrivateKeyEntry keyEntry = this.keyPairManager.getPrivateKeyEntry();
		// Reading never generates a key, so without an entry the value cannot be decrypted and
		// null is returned.
		privateKey = keyEntry != null ? keyEntry.getPrivateKey() : null;

		if (privateKey == null) {
			return null;
		}

		return cipher.decrypt(value, privateKey);
	}

}
