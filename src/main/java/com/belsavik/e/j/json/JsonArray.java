package com.belsavik.e.j.json;

/**
 * Simple wrapper around a JSON array.
 */
public interface JsonArray {
    int size();
    /**
     * Elements are JsonObject only; get and add take no other types.
     */
    JsonObject get(int index);
    void add(JsonObject child);
    String toJsonString();
    byte[] toBytes();
}
