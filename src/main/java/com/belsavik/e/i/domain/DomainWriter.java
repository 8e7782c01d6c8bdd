/*
 * Contract for turning a DomainDetails into a JsonObject.
 */
package com.belsavik.e.i.domain;

import com.belsavik.e.j.json.JsonObject;

public interface DomainWriter {
    JsonObject toJson(DomainDetails domain);
}
