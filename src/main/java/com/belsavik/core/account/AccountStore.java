/*
 * Stores account data as strings in the key-value store under three fixed keys. Credentials and
 * the user account are kept as JSON text, and the install password as plain text. Getters return
 * null when a key is absent, and setting null removes the key instead of writing anything.
 */
package com.belsavik.core.account;

import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.app.storage.KeyValueStore;

public class AccountStore implements AccountRepository {

    private final KeyValueStore keyValueStore;
    private final JsonFactory jsonFactory;

    public AccountStore(final KeyValueStore keyValueStore, final JsonFactory jsonFactory) {
        this.keyValueStore = keyValueStore;
        this.jsonFactory = jsonFactory;
    }

    @Override
    public AppCredentials getDeviceAccount() {
        // An absent key yields null rather than empty credentials, and LoginManager treats null as
        // having no device account.
        final JsonObject json = readObject("device-account");
        if (json != null) {
            return new AppCredentials(json);
        }
        return null;
    }

    @Override
    public void setDeviceAccount(final AppCredentials credentials) {
        writeSerializable(credentials, "device-account");
    }

    @Override
    public UserAccount getUserAccount() {
        final JsonObject json = readObject("user-account");
        if (json != null) {
            return new UserAccount(json);
        }
        return null;
    }

    @Override
    public void setUserAccount(final UserAccount account) {
        writeSerializable(account, "user-account");
    }

    @Override
    public String getDevicePassword() {
        return readString("device-install-password");
    }

    @Override
    public void setDevicePassword(final String password) {
        writeString("device-install-password", password);
    }

    private JsonObject readObject(final String key) {
        final String jsonString = readString(key);
        if (jsonString != null) {
            return jsonFactory.parseObject(jsonString);
        }
        return null;
    }

    /**
     * Serialisation omits null fields. For example, new AppCredentials("a", null) is stored as
     * {"appId":"a"} and reads back with a null password.
     */
    private void writeSerializable(final JsonSerializable serializable, final String key) {
        if (serializable != null) {
            final JsonObject json = serializable.toJson(jsonFactory);
            writeString(key, json.toJsonString());
        } else {
            remove(key);
        }
    }

    private String readString(final String key) {
        return keyValueStore.getValue(key);
    }

    /**
     * A null value removes the key, so setDevicePassword(null) deletes the entry rather than
     * storing null.
     */
    private void writeString(final String key, final String value) {
        if (value == null) {
            keyValueStore.removeValue(key);
        } else {
            keyValueStore.putValue(key, value);
        }
    }

    private void remove(final String key) {
        keyValueStore.removeValue(key);
    }
}
