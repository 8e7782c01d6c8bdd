/*
 * Logs the user out locally: empties the in-memory account holder, stores a null account in the
 * repository and clears the session, then reports success with an empty JSON object.
 */
package com.belsavik.e.i.task;

import com.belsavik.core.account.AccountRepository;
import com.belsavik.core.account.SessionStore;
import com.belsavik.core.account.UserAccount;
import com.belsavik.core.account.UserAccountHolder;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.j.json.JsonFactory;

public class ClearAccountTask extends BaseTask {
    private final AccountRepository accountStore;
    private final UserAccountHolder accountCache;
    private final SessionStore tokenStore;
    private final JsonFactory jsonFactory;

    public ClearAccountTask(CallbackDelegate callback,
                                      String requestId,
                                      AccountRepository accountStore,
                                      UserAccountHolder accountCache,
                                      SessionStore tokenStore,
                                      JsonFactory jsonFactory) {

        super(callback, requestId);
        this.accountStore = accountStore;
        this.accountCache = accountCache;
        this.tokenStore = tokenStore;
        this.jsonFactory = jsonFactory;
    }

    @Override
    public void run() {
        // Both the holder and the repository must be emptied, since LoadAccountTask refills the
        // holder from the repository whenever the holder is null.
        accountCache.setUserAccount(null);
        accountStore.setUserAccount((UserAccount)null);
        tokenStore.clearSession();

        // There is no failure path: success is reported once the three calls return without
        // throwing.
        deliverSuccess(jsonFactory.newObject());
    }
}
