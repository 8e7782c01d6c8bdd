package com.belsavik.core.appid;

/**
 * Holds the app id returned by the last successful login.
 */
public interface StringStore {
    /**
     * In InMemoryStringStore, get returns null before the first set and again after clear.
     */
    String get();
    void set(String string);
    void clear();
}
