/*
 * Pairs an optional value with optional error text. Only a non-null error marks failure, so a null
 * value with no error means nothing was found. Equality and hash code compare both fields and
 * allow nulls.
 */
package com.belsavik.android.storage.encrypted;

/**
 * Wrapper class for allowing error handling to succeed while handling the value that is returned
 * from the readValue() function of SecureKeyValueStore.
 */
public class ValueResult<V> {

    private final V value;
    private final String error;

    public ValueResult(final V value, final String error) {
        this.value = value;
        this.error = error;
    }

    public V getValue() {
        return value;
    }

    public String getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ValueResult<?> that = (ValueResult<?>) o;

        // Values are compared with equals, so two byte-array results holding equal bytes are still
        // unequal, because arrays compare by identity.
        if (value != null ? !value.equals(that.value) : that.value != null) {
            return false;
        }
        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        // A null field contributes 0, so a result with both fields null hashes to 0.
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GetValueResult{"
                + "value='"
                + value + '\''
                + ", error='"
                + error + '\''
                + '}';
    }
}
