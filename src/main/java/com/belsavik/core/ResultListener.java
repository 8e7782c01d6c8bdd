/*
 * A two-method listener for a JSON success or a domain-details failure.
 */
package com.belsavik.core;

import com.belsavik.e.j.json.JsonObject;
import com.belsavik.e.i.domain.DomainDetails;

public interface ResultListener {
    void onSuccess(JsonObject json);
    void onFailure(DomainDetails details);
}
