/*
 * Wraps another storage backend and prefixes every folder name with two values from the salt
 * source, joined by hyphens, before delegating; filenames pass through unchanged. Null or empty
 * folder names and filenames are rejected here: saves and deletes return false, and loads return
 * an error result.
 */
package com.belsavik.android.storage.encrypted;

import android.text.TextUtils;

/**
 * Transparently prefixes folder names with the obfuscated package name and client secret.
 */
class EncryptedStorage implements EncryptedStorageBackend {

    private final EncryptedStorageBackend delegate;
    private final SaltSource saltSource;

    EncryptedStorage(final EncryptedStorageBackend delegate, final SaltSource saltSource) {
        this.delegate = delegate;
        this.saltSource = saltSource;
    }

    @Override
    public boolean saveBytes(final String folderName, final String filename, final byte[] bytes) {
        if (TextUtils.isEmpty(folderName) || TextUtils.isEmpty(filename)) {
            return false;
        }

        // The prefix is read from the salt source on every call. With values P and S, folder
        // "Keys" becomes "P-S-Keys".
        final String name = toScopedFolder(folderName);
        return delegate.saveBytes(name, filename, bytes);
    }

    @Override
    public ValueResult<byte[]> loadBytes(final String folderName, final String filename) {
        if (TextUtils.isEmpty(folderName)) {
            // Loads report why they failed as error text in the ValueResult, and
            // EncryptedFileStore passes that text on.
            return new ValueResult<>(null, "Cannot get file contents for null or empty folder name.");
        } else if (TextUtils.isEmpty(filename)) {
            return new ValueResult<>(null, "Cannot get file contents for null or empty filename.");
        }

        final String name = toScopedFolder(folderName);
        return delegate.loadBytes(name, filename);
    }

    @Override
    public boolean deleteFile(final String folderName, final String filename) {
        if (TextUtils.isEmpty(folderName) || TextUtils.isEmpty(filename)) {
            return false;
        }

        final String name = toScopedFolder(folderName);
        return delegate.deleteFile(name, filename);
    }

    private String toScopedFolder(final String folderName) {
        final String obfuscatePackageName = saltSource.getObfuscatedPackageName();
        final String obfuscateClientSecret = saltSource.getObfuscatedClientSecret();
        return obfuscatePackageName + "-" + obfuscateClientSecret + "-" + folderName;
    }
}
