package com.belsavik.app.storage;

/**
 * String storage by key; ActivationStoreImpl treats a null getValue as no entry.
 */
public interface KeyValueStore {
    boolean putValue(String key, String value);
    String getValue(String key);
    boolean removeValue(String key);
}
