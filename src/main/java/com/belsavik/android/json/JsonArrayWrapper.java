/*
 * Wraps an org.json JSONArray that holds JSON objects: get rewraps one element, add unwraps a
 * JsonObjectWrapper and appends its underlying object, and both string forms come from the array's
 * own serialization.
 */
package com.belsavik.android.json;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

import com.belsavik.e.j.json.JsonArray;
import com.belsavik.e.j.json.JsonObject;

public class JsonArrayWrapper implements JsonArray {
	final JSONArray array;

	public JsonArrayWrapper() {
		array = new JSONArray();
	}

	public JsonArrayWrapper(String jsonString) throws JSONException {
		array = new JSONArray(jsonString);
	}

	public JsonArrayWrapper(JSONArray jsonArray) {
		this.array = jsonArray;
	}

	@Override
	public int size() {
		return array.length();
	}

	@Override
	public JsonObject get(int i) {
		// Returns null when the index is out of range or the element is not a JSON object.
		try {
			return new JsonObjectWrapper(array.getJSONObject(i));
		} catch(Exception e) {
			// Gobble exception
		}
		return null;
	}

	@Override
	public void add(JsonObject object) {
		try {
			// Any JsonObject that is not a JsonObjectWrapper fails this cast and surfaces as a
			// RuntimeException.
			JsonObjectWrapper wrapper = (JsonObjectWrapper) object;
			array.put(wrapper.json);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toJsonString() {
		return array.toString();
	}

	@Override
	public byte[] toBytes() {
		try {
			return array.toString().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
