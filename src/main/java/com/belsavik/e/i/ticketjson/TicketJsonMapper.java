/*
 * Maps an Activation to and from a flat JSON object with the keys ticketId, timestamp and
 * activationCount.
 */
package com.belsavik.e.i.ticketjson;

import com.belsavik.app.encoding.activation.Activation;
import com.belsavik.app.encoding.activation.ActivationToken;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class TicketJsonMapper {
    private static String ticketIdKey = "ticketId";
    private static String timestampKey = "timestamp";
    private static String activationCountKey = "activationCount";

    /**
     * Example: id "t1", timestamp 1000 and count 2 become
     * {"ticketId":"t1","timestamp":1000,"activationCount":2}.
     */
    public static JsonObject toJson(Activation token, JsonFactory jsonFactory) {
        JsonObject json = jsonFactory.newObject();
        json.putString(ticketIdKey, token.getId());
        json.putLong(timestampKey, token.getTimestamp());
        json.putLong(activationCountKey, token.getActivationCount());

        return json;
    }

    /**
     * Reads the same three keys that toJson writes and builds an ActivationToken from them.
     */
    public static Activation fromJson(JsonObject json) {
        return new ActivationToken(
                json.getString(ticketIdKey),
                json.getLong(timestampKey),
                json.getLong(activationCountKey)
        );
    }
}
