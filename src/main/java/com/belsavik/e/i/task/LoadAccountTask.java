/*
 * Reports the current user account as JSON, checking the in-memory UserAccountHolder first and
 * falling back to the AccountRepository. A value found in the repository is written back into the
 * holder, so later loads skip the repository until the holder is set again.
 */
package com.belsavik.e.i.task;

import com.belsavik.core.account.AccountRepository;
import com.belsavik.core.account.UserAccount;
import com.belsavik.core.account.UserAccountHolder;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class LoadAccountTask extends BaseTask {
    private final AccountRepository accountStore;
    private final UserAccountHolder accountCache;
    private final JsonFactory jsonFactory;

    public LoadAccountTask(CallbackDelegate callback, String requestId,
                         AccountRepository accountStore,
                         UserAccountHolder accountCache,
                         JsonFactory jsonFactory) {

        super(callback, requestId);
        this.accountStore = accountStore;
        this.accountCache = accountCache;
        this.jsonFactory = jsonFactory;
    }

    @Override
    public void run() {
        UserAccount userAccount = null;
        userAccount = accountCache.getUserAccount();

        // On a miss the repository value is cached even when it is null, and an empty holder stays
        // empty, so every such call queries the repository again.
        if (userAccount == null) {
            userAccount = accountStore.getUserAccount();
            accountCache.setUserAccount(userAccount);
        }

        deliverSuccess(toJson(userAccount));
    }

    /**
     * A missing account yields {}; otherwise only non-null fields are added, so an account with
     * username "u1" and no id becomes {"username":"u1"}.
     */
    private JsonObject toJson(UserAccount userAccount) {
        if (userAccount == null) {
            return jsonFactory.newObject();
        }

        JsonObject result = jsonFactory.newObject();
        if (userAccount.getUsername() != null) {
            result.putString("username", userAccount.getUsername());
        }
        if (userAccount.getAccountId() != null) {
            result.putString("accountId", userAccount.getAccountId());
        }

        return result;
    }

}
