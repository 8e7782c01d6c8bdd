/*
 * A contract for loading, saving and querying a JSON map of named flags.
 */
package com.belsavik.core.activation;

import com.belsavik.e.j.json.JsonObject;

public interface ActivationLedger {
    JsonObject load();
    boolean save(JsonObject json);
    boolean isEnabled(JsonObject flag);
    String getFlags();
}
