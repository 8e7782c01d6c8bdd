/*
 * Receives JSON messages via onMessage; setSink hands it a ResultSink.
 */
package com.belsavik.e.i.callback;

import com.belsavik.e.j.json.JsonObject;
import com.belsavik.e.url.ResultSink;

public interface ResponseCallback {
    public void onMessage(JsonObject message);
    public void setSink(ResultSink sink);
}
