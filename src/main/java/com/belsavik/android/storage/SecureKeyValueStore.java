package com.belsavik.android.storage;

import com.belsavik.android.storage.encrypted.ValueResult;

/**
 * Interface for generically persisting data securely (at rest).
 */
public interface SecureKeyValueStore {

    /**
     * Writes a value to the secure key value store.
     *
     * @param storeName Name of the kvs that the key-value should persist in.
     * @param key The key to persist key/value under.
     * @param value The value to persist.
     * @return True if successfully saved, False otherwise.
     */
    boolean writeValue(String storeName, final String key, final String value);

    /**
     * Reads a value from the secure key value store based on the store name and key search terms.
     *
     * @param storeName Name of the kvs that the key-value should be read from.
     * @param key The key which the value should be persisted/stored under.
     * @return The {@link ValueResult} that contains the value found, or null. Otherwise,
     * information on the error that occurred when attempting to find value.
     */
    ValueResult<String> readValue(final String storeName, final String key);

    /**
     * Delete the value associated with key parameter in the store with storeName.
     *
     * @param storeName Name of the kvs that the key-value should be deleted from.
     * @param key Key to delete from file storage.
     * @return true if operation was successful, false otherwise.
     */
    boolean deleteValue(String storeName, String key);

}
