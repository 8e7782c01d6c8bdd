/*
 * Turns any DomainDetails into a flat JSON object with the keys domain, code, description and
 * displayCode, creating the object from the injected JsonFactory.
 */
package com.belsavik.e.i.domain;

import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class DomainJsonWriter implements DomainWriter {
    private JsonFactory jsonFactory;

    public DomainJsonWriter(JsonFactory jsonFactory) {
        this.jsonFactory = jsonFactory;
    }

    @Override
    public JsonObject toJson(DomainDetails domain) {
        JsonObject json = jsonFactory.newObject();
        putIfPresent("domain", domain.getDomain(), json);
        putIfPresent("code", domain.getCode(), json);
        putIfPresent("description", domain.getDescription(), json);
        putIfPresent("displayCode", domain.getDisplayCode(), json);

        return json;
    }

    /**
     * Skips the put when the value is null, so a missing field leaves its key out instead of
     * writing null; a null key or target object is ignored the same way.
     */
    private void putIfPresent(String key, String value, JsonObject json) {
        if (key == null || value == null || json == null) {
            return;
        }
        
        json.putString(key, value);
    }
}
