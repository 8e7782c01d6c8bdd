package com.belsavik.core.account;

import com.belsavik.core.ResultCallback;

/**
 * To be called before performing an action on a service, so that
 * the action is carried out once there is a session (or the login fails).
 */
public interface LoginHandler {
    /**
     * In LoginManager, reset clears the stored credentials and the session, so the next login goes
     * through install again.
     */
    public void reset();
    public void login(final ResultCallback callback, final Object context);
}
