/*
 * For each requested ticket id, collects the activations held in ActivationStore and delivers them
 * all in one JSON object keyed by ticket id.
 */
package com.belsavik.e.i.task;

import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.i.ticketjson.TicketJsonMapper;
import com.belsavik.app.encoding.activation.Activation;
import com.belsavik.app.encoding.activation.ActivationStore;
import com.belsavik.e.j.json.JsonArray;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class LoadRecordsTask extends BaseTask {
    private static String recordsKey = "records";

    private JsonFactory jsonFactory;
    private ActivationStore ticketStore;
    private String[] ticketIds;

    public LoadRecordsTask(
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
        JsonObject records = jsonFactory.newObject();

        // Ids are handled in array order and each gets its own entry, so ids ["a","b"] yield
        // {"a":{"records":[...]},"b":{"records":[...]}}; an empty id array delivers {}.
        for (int i = 0; i < ticketIds.length; i++) {
            Activation[] tickets = ticketStore.getActivations(ticketIds[i]);
            records.putObject(ticketIds[i], toRecordsJson(tickets));
        }

        deliverSuccess(records);
    }

    /**
     * Wraps the array under "records" instead of storing it bare; each Activation is mapped by
     * TicketJsonMapper, and an empty activation array gives {"records":[]}.
     */
    private JsonObject toRecordsJson(Activation[] tickets) {
        JsonArray jsonArray = jsonFactory.newArray();

        for (int i = 0; i < tickets.length; i++)
            jsonArray.add(TicketJsonMapper.toJson(tickets[i], jsonFactory));

        JsonObject json = jsonFactory.newObject();
        json.putArray(recordsKey, jsonArray);

        return json;
    }
}
