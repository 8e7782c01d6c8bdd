/*
 * An immutable app id and password pair for the device, convertible to and from JSON with the keys
 * "appId" and "password". Null fields are left out of the JSON. Equality compares both fields and
 * treats two nulls as equal.
 */
package com.belsavik.core.account;

import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class AppCredentials implements JsonSerializable {
    private final String appId;
    private final String password;

    public AppCredentials(final String appId, final String password) {
        this.appId = appId;
        this.password = password;
    }

    /**
     * Reads both keys from the given object, which must not be null.
     */
    public AppCredentials(final JsonObject json) {
        this.appId = json.getString("appId");
        this.password = json.getString("password");
    }

    public String getAppId() {
        return appId;
    }

    public String getPassword() {
        return password;
    }

    /** {@inheritDoc} */
    @Override
    public JsonObject toJson(final JsonFactory factory) {
        final JsonObject result = factory.newObject();
        if (appId != null) {
            result.putString("appId", appId);
        }
        if (password != null) {
            result.putString("password", password);
        }
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AppCredentials that = (AppCredentials) o;

        // A null-safe comparison: two null app ids match, but a null against a non-null does not.
        if (appId != null ? !appId.equals(that.appId) : that.appId != null) {
            return false;
        }
        if (password != null ? !password.equals(that.password) : that.password != null) {
            return false;
        }

        return true;
    }
}
