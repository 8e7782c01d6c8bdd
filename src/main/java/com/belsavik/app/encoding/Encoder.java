package com.belsavik.app.encoding;

import com.belsavik.e.j.json.JsonObject;

import java.io.IOException;

/**
 * Interface for an encoder which can convert JSON into an encoded form.
 * 
 */
public interface Encoder
{
    /**
     * Converts the given JSON into an encoded JSON object; may throw IOException.
     */
    public JsonObject encode(JsonObject object) throws IOException;
}
