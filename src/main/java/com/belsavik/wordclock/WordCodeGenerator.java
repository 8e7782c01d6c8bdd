package com.belsavik.wordclock;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.j.json.JsonObject;

/**
 * Picks the ticket's visual validation word for the current time slot: the
 * UTC day (method 0) or the UTC hour (method 1), offset by the ticket id.
 */
public class WordCodeGenerator {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long HOUR = 60L * 60 * 1000;

    private final String ticketId;
    private final Object[] visualHashes;

    public WordCodeGenerator(final String ticketId, final Object[] visualHashes) {
        this.ticketId = ticketId;
        this.visualHashes = visualHashes;
    }

    public JsonObject generate(final int method) {
        final long slot;
        if (method == 0) {
            slot = ServiceLocator.clock.now() / DAY;
        } else if (method == 1) {
            slot = ServiceLocator.clock.now() / HOUR;
        } else {
            throw new IllegalArgumentException("Unknown validation type " + method);
        }

        final int index = (int) Math.floorMod(slot + ticketId.hashCode(), (long) visualHashes.length);
        final JsonObject result = ServiceLocator.jsonFactory.newObject();
        result.putString("value", String.valueOf(visualHashes[index]));
        return result;
    }
}
