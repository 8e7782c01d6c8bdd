/*
 * Holds one string in memory, null until set and after clear; the synchronized methods let a value
 * set on one thread be read on another.
 */
package com.belsavik.core.appid;

public class InMemoryStringStore implements StringStore {
    private String value = null;

    @Override
    public synchronized void set(final String value) {
        this.value = value;
    }

    @Override
    public synchronized String get() {
        return value;
    }

    @Override
    public synchronized void clear() {
        this.value = null;
    }
}
