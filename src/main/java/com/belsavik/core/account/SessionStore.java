/*
 * A contract for keeping, checking and clearing the session token and for reporting a summary of
 * account state.
 */
package com.belsavik.core.account;

import com.belsavik.e.j.json.JsonObject;

public interface SessionStore {
    public SessionToken getSession();
    public void setSession(final SessionToken token);
    public void clearSession();
    public boolean isSessionValid();
    public JsonObject getAccountInfo();
}
