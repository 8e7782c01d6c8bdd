/*
 * A contract for objects that write themselves into a new JSON object.
 */
package com.belsavik.core.account;

import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public interface JsonSerializable {
    public JsonObject toJson(final JsonFactory factory);
}
