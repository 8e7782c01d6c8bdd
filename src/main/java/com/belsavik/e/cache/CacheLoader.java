package com.belsavik.e.cache;

import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.j.json.JsonObject;

/**
 * An interface that provides a save and load method.
 */
public interface CacheLoader {
/**
 * Saves data to disk cache.
 * @param cachekey: The key to save the data under
 * @param data: The data to be saved to the disk cache
 */
    public void save(String cachekey, byte[] data) throws Exception;

/**
 * Loads data from the disk cache.
 * @param cachekey: The key to load the data from the cache
 * @return The data loaded from the disk cache.
 */
    public byte[] load(String cachekey) throws Exception;

    /**
     * Results go to callbacks under callbackId instead of being returned.
     */
    public void writeValue(CallbackDelegate callbacks, String callbackId, String key, JsonObject value);

    /**
     * The value read is delivered through callbacks under callbackId.
     */
    public void readValue(CallbackDelegate callbacks, String callbackId, String key);
}
