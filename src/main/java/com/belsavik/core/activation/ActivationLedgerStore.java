/*
 * Keeps the ledger as one JSON string in the key-value store under "activation_ledger" and
 * reparses it on every query.
 */
package com.belsavik.core.activation;

import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.app.storage.KeyValueStore;

/** Keeps the activation ledger as JSON in the key-value store */
public class ActivationLedgerStore implements ActivationLedger {
    private KeyValueStore keyValueStore;
    private JsonFactory jsonFactory;

    public ActivationLedgerStore(KeyValueStore keyValueStore, JsonFactory jsonFactory) {
        this.keyValueStore = keyValueStore;
        this.jsonFactory = jsonFactory;
    }

    @Override
    public JsonObject load() {
        final String data = this.keyValueStore.getValue("activation_ledger");
        // Never returns null: a missing entry and text that parses to null both give a new empty
        // object, so callers can query it directly.
        if (data == null) {
            return jsonFactory.newObject();
        }

        final JsonObject json = jsonFactory.parseObject(data);
        if (json == null) {
            return jsonFactory.newObject();
        }

        return json;
    }

    @Override
    public boolean save(JsonObject ledger) {
        return keyValueStore.putValue("activation_ledger", ledger.toJsonString());
    }

    @Override
    public boolean isEnabled(JsonObject flag) {
        // The flag object's "name" field is the key looked up in the ledger. For example, flag
        // {"name":"x"} against ledger {"x":true} reads true.
        return load().getBoolean(flag.getString("name"));
    }

    @Override
    public String getFlags() {
        return load().toJsonString();
    }
}
