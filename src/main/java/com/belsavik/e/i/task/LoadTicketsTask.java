/*
 * Hands the whole lookup to ActivationStore.fetchAll and forwards its JSON to the callback
 * unchanged.
 */
package com.belsavik.e.i.task;

import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.app.encoding.activation.ActivationStore;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class LoadTicketsTask extends BaseTask {
    private JsonFactory jsonFactory;
    private ActivationStore ticketStore;
    private String[] ticketIds;

    public LoadTicketsTask(
            CallbackDelegate callback,
            String requestId,
            JsonFactory jsonFactory,
            ActivationStore ticketStore,
            String[] ticketIds) {

        super(callback, requestId);
        this.jsonFactory = jsonFactory;
        this.ticketStore = ticketStore;
        this.ticketIds = ticketIds;
    }

    @Override
    public void run() {
        JsonObject json = ticketStore.fetchAll(ticketIds);

        // A null result is replaced by an empty object, so a null from the store still reaches the
        // callback as success rather than failure.
        if (json != null) {
            deliverSuccess(json);
        } else {
            deliverSuccess(jsonFactory.newObject());
        }
    }

}
