package com.belsavik.e.url;

import com.belsavik.e.j.json.JsonObject;

/**
 * Interface for implementation of any class that can receive the parsed URL result
 */
public interface ResultSink {

	public void onResult(JsonObject results);
}
