package com.belsavik.core.account;

/**
 * An authentication token, issued by the server. Its expiry time is included, so that it can
 * easily be checked if it is still valid on this device.
 */
public class SessionToken {
    private final String token;
    /**
     * Milliseconds since the epoch, compared against System.currentTimeMillis to decide whether
     * the session is still valid.
     */
    private final long expiry;

    public SessionToken(final String token, final long expiry) {
        this.token = token;
        this.expiry = expiry;
    }

    public String getToken() {
        return token;
    }

    public long getExpiry() {
        return expiry;
    }
}
