/*
 * Builds each kind of BaseTask with collaborators taken from ServiceLocator's static fields, so
 * callers supply only the callback, the request id and any per-request arguments. The fields are
 * read at each call, so a task holds whatever services were set when it was created. Account tasks
 * share the repository, user account holder and JSON factory; ticket tasks share the activation
 * store. The factory only constructs tasks; running them is up to the caller.
 */
package com.belsavik.e.i.task;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.j.json.JsonObject;

public class TaskFactory {
    public static LoadAccountTask newLoadAccountTask(CallbackDelegate callback, String requestId) {
        return new LoadAccountTask(
                callback,
                requestId,
                ServiceLocator.accountRepository,
                ServiceLocator.userAccountHolder,
                ServiceLocator.jsonFactory);
    }

    public static SaveAccountTask newSaveAccountTask(CallbackDelegate callback, String requestId, JsonObject accountJson) {
        return new SaveAccountTask(
                callback,
                requestId,
                ServiceLocator.accountRepository,
                ServiceLocator.userAccountHolder,
                ServiceLocator.jsonFactory,
                accountJson
        );
    }

    /**
     * Only this task also gets the session store, because it ends the session as well as dropping
     * the account.
     */
    public static ClearAccountTask newClearAccountTask(CallbackDelegate callback, String requestId) {
        return new ClearAccountTask(
                callback,
                requestId,
                ServiceLocator.accountRepository,
                ServiceLocator.userAccountHolder,
                ServiceLocator.sessionStore,
                ServiceLocator.jsonFactory
        );
    }

    /**
     * The factory takes ticketId and timestamp last, which matches their position after the JSON
     * factory and store in the constructor.
     */
    public static IncrementActivationCountTask newIncrementActivationCountTask(CallbackDelegate callback, String requestId, String ticketId, long timestamp) {
         return new IncrementActivationCountTask(
                 callback,
                 requestId,
                 ServiceLocator.jsonFactory,
                 ServiceLocator.activationStore,
                 ticketId,
                 timestamp
         );
    }

    /**
     * LoadTicketsTask and LoadRecordsTask take the same inputs; the first returns fetchAll's JSON,
     * the second returns per-id activation lists under "records".
     */
    public static LoadTicketsTask newLoadTicketsTask(CallbackDelegate callback, String requestId, String[] ticketIds) {
        return new LoadTicketsTask(
                callback,
                requestId,
                ServiceLocator.jsonFactory,
                ServiceLocator.activationStore,
                ticketIds
        );
    }

    public static LoadRecordsTask newLoadRecordsTask(CallbackDelegate callback, String requestId, String[] ticketIds) {
        return new LoadRecordsTask(
                callback,
                requestId,
                ServiceLocator.jsonFactory,
                ServiceLocator.activationStore,
                ticketIds
        );
    }

    public static SaveTicketTask newSaveTicketTask(CallbackDelegate callback, String requestId, JsonObject ticketJson) {
        return new SaveTicketTask(
                callback,
                requestId,
                ServiceLocator.jsonFactory,
                ServiceLocator.activationStore,
                ticketJson
        );
    }

}
