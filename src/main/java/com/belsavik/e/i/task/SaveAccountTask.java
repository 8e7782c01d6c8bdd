/*
 * Checks an account JSON payload, then stores the parsed UserAccount in both the repository and
 * the in-memory holder before reporting success; a payload missing username or accountId is
 * reported as a failure instead.
 */
package com.belsavik.e.i.task;

import com.belsavik.core.account.AccountRepository;
import com.belsavik.core.account.UserAccount;
import com.belsavik.core.account.UserAccountHolder;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.i.domain.DomainFactory;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class SaveAccountTask extends BaseTask {
    private final AccountRepository accountStore;
    private final UserAccountHolder accountCache;
    private final JsonFactory jsonFactory;
    private final JsonObject accountJson;

    public SaveAccountTask(CallbackDelegate callback, String requestId,
                         AccountRepository accountStore,
                         UserAccountHolder accountCache,
                         JsonFactory jsonFactory,
                         JsonObject accountJson) {

        super(callback, requestId);
        this.accountStore = accountStore;
        this.accountCache = accountCache;
        this.jsonFactory = jsonFactory;
        this.accountJson = accountJson;
    }

    @Override
    public void run() {
        // A null payload passes this check, so parseAccount returns null and null is written to
        // both the repository and the holder, leaving the session untouched.
        if (hasRequiredFields(accountJson)) {
            UserAccount userAccount = parseAccount(accountJson);
            accountStore.setUserAccount(userAccount);
            accountCache.setUserAccount(userAccount);
            deliverSuccess(jsonFactory.newObject());
        } else {
            // BaseTask turns this into
            // {"domain":"platform","code":"470","description":...,"displayCode":"PLT-470"} for the
            // failure callback.
            deliverError(DomainFactory.create("470", "Malformed JSON: accountId and username are required"));
        }
    }

    private UserAccount parseAccount(JsonObject accountJson) {
        if (accountJson == null) {
            return null;
        }

        String username = accountJson.getString("username");
        String accountId = accountJson.getString("accountId");
        return new UserAccount(username, accountId);
    }

    /**
     * Both getString lookups must be non-null, so a payload carrying only a username fails.
     */
    private boolean hasRequiredFields(JsonObject accountJson) {
        return accountJson == null || (accountJson.getString("username") != null && accountJson.getString("accountId") != null);
    }
}
