/*
 * Runnable that passes a ticket id and a timestamp to ActivationStore.keepActivationsAfter and
 * then reports success with an empty JSON object.
 */
package com.belsavik.e.i.task;

import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.app.encoding.activation.ActivationStore;
import com.belsavik.e.j.json.JsonFactory;

public class IncrementActivationCountTask extends BaseTask {
    private JsonFactory jsonFactory;
    private ActivationStore ticketStore;
    private String ticketId;
    private long timestamp;

    public IncrementActivationCountTask(
            CallbackDelegate callback,
            String requestId,
            JsonFactory jsonFactory,
            ActivationStore ticketStore,
            String ticketId,
            long timestamp) {

        super(callback, requestId);
        this.jsonFactory = jsonFactory;
        this.ticketStore = ticketStore;
        this.ticketId = ticketId;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        // The callback only learns that this call returned; nothing from the store is forwarded,
        // and an exception here leaves run before any callback.
        ticketStore.keepActivationsAfter(ticketId, timestamp);
        deliverSuccess(jsonFactory.newObject());
    }
}
