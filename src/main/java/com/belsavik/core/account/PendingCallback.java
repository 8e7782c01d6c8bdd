/*
 * One queued login caller: the callback plus the context to hand back to it. A null callback is
 * ignored for both outcomes, and success always reports a null response.
 */
package com.belsavik.core.account;

import com.belsavik.core.ResultCallback;

/**
 * A callback waiting for a login to finish, together with its context.
 */
class PendingCallback {
    private ResultCallback callback;
    private Object context;

    public PendingCallback(final ResultCallback callback, final Object context) {
        this.callback = callback;
        this.context = context;
    }

    public void succeed() {
        if (callback != null) {
            callback.onSuccess(null, context);
        }
    }

    public void fail(final Object response) {
        if (callback != null) {
            callback.onFailure(response, context);
        }
    }
}
