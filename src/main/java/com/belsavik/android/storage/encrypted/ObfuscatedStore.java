package com.belsavik.android.storage.encrypted;

import android.text.TextUtils;

class ObfuscatedStore implements EncryptedStorageBackend {
	private final EncryptedStorageBackend store;
	private final NameObfuscator nameObfuscator;

	ObfuscatedStore(final EncryptedStorageBackend store, final NameObfuscator nameObfuscator) {
		this.store = store;
		this.nameObfuscator = nameObfuscator;
	}

	@Override
	public boolean saveBytes(final String folder, final String name, final byte[] data) {
		// Checked before hashing, because the hash of an empty name is not empty and would pass
		// the wrapped store's own check.
		if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(name)) {
			return false;
		}

		try {
			final String obfuscatedFolder = this.nameObfuscator.obfuscate(folder);
			final String obfuscatedFileName = this.nameObfuscator.obfuscate(name);

			return this.store.saveBytes(obfuscatedFolder, obfuscatedFileName, data);
		} catch (CryptoException e) {
			return false;
		}
	}

	@Override
	public ValueResult<byte[]> loadBytes(final String folder, final String name) {
		if (TextUtils.isEmpty(folder)) {
			return new ValueResult<>(null, "Cannot get file contents for null or empty folder name.");
		}
		if (TextUtils.isEmpty(name)) {
			return new ValueResult<>(null, "Cannot get file contents for null or empty filename.");
		}

		try {
			final String obfuscatedFolder = this.nameObfuscator.obfuscate(folder);
			final String obfuscatedFileName = this.nameObfuscator.obfuscate(name);

			return this.store.loadBytes(obfuscatedFolder, obfuscatedFileName);
		} catch (CryptoException e) {
			return new ValueResult<>(null, "Failed getting file contents because of a Crypto exception.");
		}
	}

	@Override
	public boolean deleteFile(final String folder, final String name) {
		if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(name)) {
			return false;
		}

		try {
			final String obfuscatedFolder = this.nameObfuscator.obfuscate(folder);
			final String obfuscatedFileName = this.nameObfuscator.obfuscate(name);
			return this.store.deleteFile(obfuscatedFolder, obfuscatedFileName);
		} catch (CryptoException e) {
			return false;
		}
	}
}
