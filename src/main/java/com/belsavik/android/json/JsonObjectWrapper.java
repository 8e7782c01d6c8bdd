/*
 * Adapts an org.json JSONObject to the JsonObject interface. Getters never throw on a missing or
 * mistyped key but return a sentinel (null, false, Integer.MIN_VALUE or Long.MIN_VALUE), while
 * putters turn a JSONException into a RuntimeException. Nested objects are exchanged by unwrapping
 * to, or rewrapping, the underlying JSONObject, so other wrappers of the same JSONObject see
 * changes; putArray instead stores a reparsed copy.
 */
package com.belsavik.android.json;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belsavik.e.j.json.JsonArray;
import com.belsavik.e.j.json.JsonObject;

public class JsonObjectWrapper implements JsonObject {
	final JSONObject json;

	public JsonObjectWrapper(String jsonString) throws JSONException {
		json = new JSONObject(jsonString);
	}

	public JsonObjectWrapper(JSONObject json) {
		this.json = json;
	}

	public JsonObjectWrapper() {
		this(new JSONObject());
	}

	@Override
	public boolean hasKey(String key) {
		return json.has(key);
	}

	@Override
	public String getString(String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public int getInt(String key) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			// A stored value of Integer.MIN_VALUE cannot be told apart from a missing key.
			return Integer.MIN_VALUE;
		}
	}

	@Override
	public void remove(String string) {
		json.remove(string);
	}

	@Override
	public void putObject(String key, JsonObject object) {
		try {
			// A null object is passed as a null value, which org.json treats as removing the key.
			json.put(key, object == null ? null : ((JsonObjectWrapper) object).json);
		} catch (JSONException e) {
			throw new RuntimeException(e); // Only thrown when key is null or value
			// is NaN
		}
	}

	@Override
	public void putInt(String key, int i) {
		try {
			json.put(key, i);
		} catch (JSONException e) {
			throw new RuntimeException(e); // Only thrown when key is null or value
			// is NaN
		}
	}

	@Override
	public void putString(String key, String i) {
		try {
			json.put(key, i);
		} catch (JSONException e) {
			throw new RuntimeException(e); // Only thrown when key is null or value
			// is NaN
		}
	}

	public JSONObject getJson() {
		return json;
	}

	@Override
	public JsonObject getObject(String key) {
		try {
			return new JsonObjectWrapper(json.getJSONObject(key));
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toJsonString() {
		return json.toString();
	}

	@Override
	public byte[] toBytes() {
		try {
			return json.toString().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only String, Integer and JSON object elements are supported, and objects come back wrapped;
	 * any other element type, such as a Long, a boolean or a nested array, throws a
	 * RuntimeException. A missing key or a non-array value yields null.
	 */
	@Override
	public Object[] getValues(String key) {
		try {
			JSONArray jsonArray = json.getJSONArray(key);
			if (jsonArray != null) {
				Object[] objArray = new Object[jsonArray.length()];
				for (int i = 0; i < objArray.length; i++) {
					Object element = jsonArray.get(i);
					if (element instanceof String
							|| element instanceof Integer) {
						objArray[i] = element;
					} else if (element instanceof JSONObject) {
						objArray[i] = new JsonObjectWrapper(
								(JSONObject) element);
					} else {
						throw new RuntimeException(
								"Unsupported type in array: "
										+ element.getClass());
					}
				}
				return objArray;
			}
		} catch (JSONException e) {
			// Gobble it
		}
		return null;
	}

	@Override
	public JsonArray getArray(String key) {
		try {
			return new JsonArrayWrapper(json.getJSONArray(key));
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Builds a fresh JSONArray from String, Integer and JsonObjectWrapper values and replaces
	 * whatever was under the key; a null element or any other type throws before anything is
	 * stored.
	 */
	@Override
	public void putValues(String key, Object[] arr) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < arr.length; i++) {
			Object o = arr[i];
			if (o instanceof String || o instanceof Integer) {
				jsonArray.put(o);
			} else if (o instanceof JsonObjectWrapper) {
				jsonArray.put(((JsonObjectWrapper) o).json);
			} else {
				throw new RuntimeException("Unsupported type in array: "
						+ (o == null ? "null" : o.getClass()));
			}
		}
		try {
			json.put(key, jsonArray);
		} catch (JSONException e) {
			throw new RuntimeException(e); 
		}
	}

	@Override
	public void putArray(String key, JsonArray i) {
		// A null array removes the key instead of storing null.
		if (i == null) {
			remove(key);
		} else {
			try {
				JSONArray a = new JSONArray();
				for (int x = 0; x < i.size(); x++) {
					JsonObject obj = i.get(x);
					// Each element is serialized and parsed again, so later changes to the source
					// array's objects do not reach the stored copy.
					JSONObject objObject = new JSONObject(obj.toJsonString());
					a.put(objObject);
				}
				json.put(key, a);
			} catch (JSONException e) {
				throw new RuntimeException(e); // Only thrown when key is null or value
				// is NaN
			}
		}
	}

	@Override
	public boolean getBoolean(String key) {
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public long getLong(String key) {
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			return Long.MIN_VALUE;
		}
	}
	
	/**
	 * Collects the key names into an array; putAll relies on this to walk another wrapper.
	 */
	public String[] keys() {
		List<String> keys = new ArrayList<String>(json.length());
		Iterator it = json.keys();
		while (it.hasNext()) {
			keys.add((String)it.next());
		}
		return keys.toArray(new String[keys.size()]);
	}

	@Override
	public void putBoolean(String key, boolean b) {
		try {
			json.put(key, b);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void putLong(String key, long l) {
		try {
			json.put(key, l);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void putAll(JsonObject values) {
		// A null source leaves this object unchanged. Otherwise every key of the source is copied,
		// overwriting any key of the same name here, and nested values are shared rather than
		// copied.
		if (values == null) return;
		JsonObjectWrapper wrapper = (JsonObjectWrapper) values;
		try {
			for (String key : wrapper.keys()) {
				json.put(key, wrapper.json.get(key));	
			}			
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public String toString() {
		return "IJSONObject: " + json.toString();
	}
}
