/*
 * Adapts the ResultListener interface to a CallbackDelegate and tags each outcome with the tag
 * fixed at construction. Successes pass the JSON straight through, while failures are first turned
 * into JSON.
 */
package com.belsavik.core;

import com.belsavik.e.j.json.JsonObject;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.i.domain.DomainDetails;

/** Bridges a result listener to a callback delegate, passing the tag along with each result */
public class CallbackAdapter implements ResultListener {
    private CallbackDelegate delegate;
    private String tag;

    public CallbackAdapter(final CallbackDelegate delegate, final String tag) {
        this.delegate = delegate;
        this.tag = tag;
    }

    @Override
    public void onSuccess(final JsonObject json) {
        delegate.onSuccess(json, tag);
    }

    @Override
    public void onFailure(final DomainDetails details) {
        // A new DomainWriter is built on every failure, using whatever JSON factory ServiceLocator
        // holds at that moment.
        final JsonObject data = ServiceFactory.createDomainWriter().toJson(details);
        delegate.onFailure(data, tag);
    }
}
