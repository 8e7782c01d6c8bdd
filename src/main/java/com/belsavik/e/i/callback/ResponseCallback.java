package com.belsavik.e.i.callback;

import com.belsavik.e.j.json.JsonObject;
import com.belsavik.e.url.ResultSink;

public interface ResponseCallback {
    public void onSuccess(JsonObject result);
    public void onFailure(ResultSink error);
}
