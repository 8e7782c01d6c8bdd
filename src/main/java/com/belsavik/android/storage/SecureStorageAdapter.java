/*
 * Maps each key-value call onto the secure store under one fixed store name, so all keys written
 * through this adapter share a single store.
 */
package com.belsavik.android.storage;

import com.belsavik.android.storage.encrypted.ValueResult;
import com.belsavik.app.storage.KeyValueStore;

/**
 * Adapter exposing a {@link SecureKeyValueStore} as a key-value store under a fixed store name.
 */
public class SecureStorageAdapter implements KeyValueStore {

    private String storeName = "com.belsavik.android.platform.storage.ISecureKeyValueStoreV2";

    private SecureKeyValueStore store;

    public SecureStorageAdapter(final SecureKeyValueStore fileStore) {
        store = fileStore;
    }

    @Override
    public boolean putValue(final String key, final String value) {
        // A null value deletes the key instead of writing it, and the result of that delete is
        // returned.
        if (value == null) {
            return removeValue(key);
        } else {
            return store.writeValue(storeName, key, value);
        }
    }

    @Override
    public String getValue(final String key) {
        // Any read error is dropped here; only the value is returned, which may be null.
        final ValueResult<String> result = store.readValue(storeName, key);

        return result.getValue();
    }

    @Override
    public boolean removeValue(final String key) {
        return store.deleteValue(storeName, key);
    }
}
