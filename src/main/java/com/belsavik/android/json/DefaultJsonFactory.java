/*
 * Creates empty or parsed JSON objects and arrays backed by this package's org.json wrappers; the
 * parse methods return null instead of throwing when the text is malformed or any other exception
 * occurs.
 */
package com.belsavik.android.json;

import com.belsavik.e.j.json.JsonArray;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class DefaultJsonFactory implements JsonFactory {

	@Override
	public JsonObject newObject() {
		return new JsonObjectWrapper();
	}

	@Override
	public JsonArray newArray() {
		return new JsonArrayWrapper();
	}

	@Override
	public JsonObject parseObject(String raw) {
		try {
			return new JsonObjectWrapper(raw);
		} catch (Exception e) {
			// Could not parse the object
			return null;
		}
	}

	@Override
	public JsonArray parseArray(String raw) {
		try {
			return new JsonArrayWrapper(raw);
		} catch (Exception e) {
			// Could not parse the array
			return null;
		}
	}

}
