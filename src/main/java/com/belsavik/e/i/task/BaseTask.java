/*
 * Base for Runnable tasks that report a result to a CallbackDelegate, tagging each result with the
 * requestId given at construction.
 */
package com.belsavik.e.i.task;

import com.belsavik.core.ServiceFactory;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.i.domain.DomainDetails;
import com.belsavik.e.j.json.JsonObject;

public abstract class BaseTask implements Runnable {

    private final CallbackDelegate callback;
    private final String requestId;

    public BaseTask(CallbackDelegate callback, String requestId) {
        this.callback = callback;
        this.requestId = requestId;
    }

    protected void deliverSuccess(JsonObject json) {
        callback.onSuccess(json, requestId);
    }

    /**
     * Serializes the domain with a writer from ServiceFactory and sends that JSON as the failure
     * payload.
     */
    protected void deliverError(DomainDetails domain) {
        JsonObject error = ServiceFactory.createDomainWriter().toJson(domain);
        callback.onFailure(error, requestId);
    }
}
