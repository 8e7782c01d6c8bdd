/*
 * Builds the JSON that moves between callers and the network layer: request bodies gain a header
 * from the request builder, and response bodies become an xhr-style object. Building a response
 * also syncs the stored session with the header the server sent.
 */
package com.belsavik.e.callback2;

import com.belsavik.core.ServiceFactory;
import com.belsavik.core.ServiceLocator;
import com.belsavik.core.account.SessionToken;
import com.belsavik.e.j.json.JsonObject;

public class ResponseBuilder {

    public static JsonObject withHeader(JsonObject request) {
        JsonObject json = ServiceLocator.jsonFactory.newObject();
        if (request != null) {
            json.putAll(request);
        }
        // The header built from any existing header replaces it, after the other request fields
        // have been copied in.
        json.putObject("header", ServiceFactory.createRequestBuilder().build(json.getObject("header")));
        return json;
    }

    /** Extracts the url of the request */
    public static String urlOf(JsonObject parameters) {
        return parameters == null ? null : parameters.getString("url");
    }

    /** Makes sure that there is a header in the POST data */
    public static String extractBody(JsonObject parameters) {
        String data = parameters == null ? null : parameters.getString("data");
        return withHeader(ServiceLocator.jsonFactory.parseObject(data)).toJsonString();
    }

    public static JsonObject buildXhrResponse(String body, int status) {
        JsonObject xhr = ServiceLocator.jsonFactory.newObject();
        if (body != null) {
            JsonObject json = ServiceLocator.jsonFactory.parseObject(body);
            if (json.hasKey("header")) {
                JsonObject header = json.getObject("header");
                if (header.hasKey("sessionToken")) {
                    String sessionToken = header.getString("sessionToken");
                    // The expiry is read alongside the token, and together they replace the stored
                    // session.
                    long sessionExpiry = header.getLong("sessionTokenExpiry");
                    SessionToken token = new SessionToken(sessionToken, sessionExpiry);
                    ServiceLocator.sessionStore.setSession(token);
                } else if (ServiceLocator.sessionStore.getSession() != null) {
                    // No session token returned: mark the account info invalid and drop the stored token
                    json.getObject("header").putString("accountInfo", "invalid");
                    ServiceLocator.sessionStore.clearSession();
                }
            }
            // Serialized after the session step, so the accountInfo mark added above shows up in
            // responseText.
            xhr.putString("responseText", json.toJsonString());
        }
        xhr.putInt("status", status);
        JsonObject cb = ServiceLocator.jsonFactory.newObject();
        cb.putObject("xhr", xhr);
        // Only status 200 counts as success; 201 or 304 yield error, though responseText is still
        // included.
        cb.putString("status", status != 200 ? "error" : "success");
        return cb;
    }

}
