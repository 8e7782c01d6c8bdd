/*
 * Typed key-value JSON object with put and get methods for each value type, nesting through
 * objects and arrays, and output as a string or bytes.
 */
package com.belsavik.e.j.json;

public interface JsonObject {
    void putAll(JsonObject other);
    void putString(String key, String value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putBoolean(String key, boolean value);
    void putObject(String key, JsonObject object);
    void putArray(String key, JsonArray array);

    /**
     * putValues and getValues store and read an Object array under a single key.
     */
    void putValues(String key, Object[] values);

    String toJsonString();
    byte[] toBytes();

    boolean hasKey(String key);
    void remove(String key);

    String getString(String key);
    int getInt(String key);
    long getLong(String key);
    boolean getBoolean(String key);
    JsonArray getArray(String key);
    JsonObject getObject(String key);

    Object[] getValues(String key);
}
