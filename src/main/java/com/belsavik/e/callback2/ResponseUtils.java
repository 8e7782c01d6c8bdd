/*
 * Shared callback helpers: reporting failures to a delegate, wrapping a value under a key, and
 * reading a stream to its end.
 */
package com.belsavik.e.callback2;

import com.belsavik.core.ServiceFactory;
import com.belsavik.core.ServiceLocator;
import com.belsavik.e.i.domain.DomainDetails;
import com.belsavik.e.i.domain.DomainFactory;
import com.belsavik.e.j.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseUtils {

    public static void notifyFailure(CallbackDelegate delegate, String tag, String errorCode, String msg) {
        // With no delegate, the message goes to the error listener instead, so the failure is not
        // lost.
        if (delegate == null) {
            ServiceLocator.errorListener.onError("NullDelegate: " + msg);
            return;
        }
        // The code and message become domain details, serialized to JSON for the delegate's
        // onFailure.
        DomainDetails details = DomainFactory.create(errorCode, msg);
        JsonObject json = ServiceFactory.createDomainWriter().toJson(details);
        delegate.onFailure(json, tag);
    }

    public static JsonObject keyedResponse(String key, String json) {
        return keyedResponse(key, json == null ? null : ServiceLocator.jsonFactory.parseObject(json));
    }

    public static JsonObject keyedResponse(String key, JsonObject json) {
        JsonObject pack = ServiceLocator.jsonFactory.newObject();
        pack.putString("key", key);
        // A null value leaves out the value field, so the result holds only the key.
        if (json != null) {
            pack.putObject("value", json);
        }
        return pack;
    }

    public static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        byte[] buffer = new byte[10240];
        // Reads in 10,240-byte chunks until read returns -1; the stream is left open for the
        // caller.
        while (true) {
            int read = stream.read(buffer, 0, buffer.length);
            if (read == -1) {
                break;
            }
            temp.write(buffer, 0, read);
        }
        return temp.toByteArray();
    }

}
