package com.belsavik.core.account;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.j.json.JsonObject;

/**
 * Manages the session token, keeping it in memory once set and reading it from disk otherwise.
 */
public class SessionManager implements SessionStore {
    /**
     * Holds the last token set in memory. A token loaded from storage is not kept here, so it is
     * parsed again on each getSession.
     */
    private SessionToken cachedToken;
    private final String expiryKey = "sessionTokenExpiry";
    private final String tokenKey = "sessionToken";
    /**
     * Stores the session token in memory and writes it to disk
     *
     * @param session the session token
     */
    @Override
    public synchronized void setSession(final SessionToken session) {
        // The memory copy is set before writing, so it stays in use even if the storage write
        // fails.
        cachedToken = session;
        // Save it somewhere
        final JsonObject data = ServiceLocator.jsonFactory.newObject();
        data.putLong(expiryKey, session.getExpiry());
        data.putString(tokenKey, session.getToken());
        saveToken(data);
    }

    /**
     * Gets the session token, loads it from disk if it is not in memory.
     *
     * @return session token
     */
    @Override
    public synchronized SessionToken getSession() {
        if (cachedToken != null) {
            return cachedToken;
        }
        // Load it from somewhere
        final JsonObject json = loadToken();
        if (json == null) {
            return null;
        }
        final String token = json.getString(tokenKey);
        final long expiry = json.getLong(expiryKey);

        return new SessionToken(token, expiry);
    }

    /**
     * Storage errors are reported to errorListener and not thrown to the caller.
     */
    private void saveToken(final JsonObject token) {
        if (token == null) {
            return;
        }

        try {
            ServiceLocator.keyValueStore.putValue("token", token.toJsonString());
        } catch (final Exception e) {
            ServiceLocator.errorListener.onErrorWithException("saveAuthToken", e);
        }
    }

    private JsonObject loadToken() {
        JsonObject json = null;

        try {
            // A missing entry or a parse error both give null, and the error is reported.
            final String str = ServiceLocator.keyValueStore.getValue("token");
            if (str != null) {
                json = ServiceLocator.jsonFactory.parseObject(str);
            }
        } catch (final Exception e) {
            json = null;

            ServiceLocator.errorListener.onErrorWithException("loadAuthToken", e);
        }

        return json;
    }

    @Override
    public synchronized void clearSession() {
        // Clearing memory first ensures the session is gone even if a later step throws. A
        // throwing step skips every step after it.
        cachedToken = null;

        try {
            ServiceLocator.keyValueStore.removeValue("token");

            ServiceLocator.fileStore.deleteFile("ticket");
            ServiceLocator.userAccountHolder.setUserAccount(null);
            ServiceLocator.accountRepository.setUserAccount(null);

            final JsonObject obj = ServiceLocator.jsonFactory.newObject();
            obj.putString("type", "TICKETS_CLEARED");

            // The TICKETS_CLEARED message is posted only after the token, the ticket file and both
            // user accounts have been cleared.
            ServiceLocator.messageQueue.onMessage(obj);
        } catch (final Exception e) {
            ServiceLocator.errorListener.onErrorWithException("deleteAuthToken", e);
        }
    }

    /**
     * Checks if there is a valid session
     *
     * @return true if there is an unexpired token, either loaded or on disk
     */
    @Override
    public boolean isSessionValid() {
        // With no session, getExpiry returns Long.MIN_VALUE, so this is always false. Expiry is
        // compared as milliseconds since the epoch.
        return System.currentTimeMillis() < getExpiry();
    }

    /**
     * The expiry time for the session token on the server.
     *
     * @return time in milliseconds since January 1, 1970 UTC, or
     * Long.MIN_VALUE if there is no session.
     */
    public long getExpiry() {
        final SessionToken token = getSession();
        if (token != null) {
            return token.getExpiry();
        }
        return Long.MIN_VALUE;
    }

    private boolean hasSession() {
        return getSession() != null;
    }

    @Override
    public JsonObject getAccountInfo() {
        final JsonObject result = ServiceLocator.jsonFactory.newObject();
        if (hasSession()) {
            // An expired session is reported and then cleared, so a second call on the same state
            // returns "nouser".
            if (isSessionValid()) {
                result.putString("accountInfo", "valid");
            } else {
                // The ticket count is taken before clearSession, which deletes a file named
                // "ticket".
                if (getTicketCount() == 0) {
                    result.putString("accountInfo", "invalid_notickets");
                } else {
                    result.putString("accountInfo", "invalid");
                }
                clearSession();
            }
        } else {
            result.putString("accountInfo", "nouser");
        }
        return result;
    }

    /**
     * Any failure counts as zero tickets, whether the cache is missing, not UTF-8, or lacks the
     * "__array" key.
     */
    private int getTicketCount() {
        int size = 0;

        try {
            final byte[] ticketCacheData = ServiceLocator.cacheLoader.load("ticket");
            final String ticketCache = new String(ticketCacheData, "UTF-8");

            size = ServiceLocator.jsonFactory.parseObject(ticketCache).getArray("__array").size();
        } catch (final Exception e) {
            size = 0;
        }

        return size;
    }
}
