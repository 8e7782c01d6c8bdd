/*
 * Receives request outcomes: success or failure with a JSON result and an id, plus subscribe and
 * close notices.
 */
package com.belsavik.e.callback2;

import com.belsavik.e.j.json.JsonObject;

/**
 * Receives the outcome of a request.
 */
public interface CallbackDelegate {
    public void onClose();
    public void onSubscribe(String id);
    public void onSuccess(JsonObject result, String id);
    public void onFailure(JsonObject result, String id);
}
