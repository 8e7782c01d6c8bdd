/*
 * An immutable user name and account id pair, stored as JSON with the keys "username" and
 * "accountId". Null fields are omitted when written. equals and hashCode both cover the two fields
 * null-safely, so equal accounts behave alike as map keys.
 */
package com.belsavik.core.account;

import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class UserAccount implements JsonSerializable {
    private final String username;
    private final String accountId;

    public UserAccount(final String username, final String accountId) {
        this.username = username;
        this.accountId = accountId;
    }

    /**
     * Reads the two fields from a parsed object, such as the one AccountStore keeps under
     * "user-account".
     */
    public UserAccount(final JsonObject json) {
        this.username = json.getString("username");
        this.accountId = json.getString("accountId");
    }

    public String getUsername() {
        return username;
    }

    public String getAccountId() {
        return accountId;
    }

    /** {@inheritDoc} */
    public JsonObject toJson(final JsonFactory factory) {
        final JsonObject result = factory.newObject();
        if (username != null) {
            result.putString("username", username);
        }
        if (accountId != null) {
            result.putString("accountId", accountId);
        }
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UserAccount that = (UserAccount) o;

        if (username != null ? !username.equals(that.username) : that.username != null) {
            return false;
        }
        if (accountId != null ? !accountId.equals(that.accountId) : that.accountId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines both fields as 31 * hash(username) + hash(accountId), with null counting as 0;
        // two null fields give 0.
        int result = username != null ? username.hashCode() : 0;
        result = 31 * result + (accountId != null ? accountId.hashCode() : 0);
        return result;
    }
}
