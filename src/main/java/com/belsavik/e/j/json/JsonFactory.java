/*
 * Creates empty JSON objects and arrays, or parses them from strings.
 */
package com.belsavik.e.j.json;

public interface JsonFactory {
    JsonObject newObject();
    JsonObject parseObject(String jsonString);

    JsonArray newArray();
    JsonArray parseArray(String jsonString);
}
