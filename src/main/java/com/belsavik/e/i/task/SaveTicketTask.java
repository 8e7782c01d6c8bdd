/*
 * Converts a ticket JSON payload into an Activation with TicketJsonMapper, saves it in
 * ActivationStore, then reports success with an empty object.
 */
package com.belsavik.e.i.task;

import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.i.ticketjson.TicketJsonMapper;
import com.belsavik.app.encoding.activation.Activation;
import com.belsavik.app.encoding.activation.ActivationStore;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class SaveTicketTask extends BaseTask {
    private JsonFactory jsonFactory;
    private ActivationStore ticketStore;
    private JsonObject ticketJson;

    public SaveTicketTask(
            CallbackDelegate callback,
            String requestId,
            JsonFactory jsonFactory,
            ActivationStore ticketStore,
            JsonObject ticketJson) {

        super(callback, requestId);
        this.jsonFactory = jsonFactory;
        this.ticketStore = ticketStore;
        this.ticketJson = ticketJson;
    }

    @Override
    public void run() {
        // No field check happens here: the mapper reads ticketId, timestamp and activationCount
        // directly, and any exception from it or from save propagates out of run without a
        // callback.
        Activation ticket = TicketJsonMapper.fromJson(ticketJson);
        ticketStore.save(ticket);
        deliverSuccess(jsonFactory.newObject());
    }
}
