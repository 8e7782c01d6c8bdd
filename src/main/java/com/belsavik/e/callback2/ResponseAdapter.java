/*
 * Adapts a generic result callback to a CallbackDelegate, turning each HttpResponse into the
 * xhr-style JSON from ResponseBuilder and passing the String state on as the id.
 */
package com.belsavik.e.callback2;

import com.belsavik.core.ResultCallback;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.network.request.HttpResponse;

public class ResponseAdapter implements ResultCallback {

    private CallbackDelegate delegate;
    
    public ResponseAdapter(CallbackDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(Object response, Object state) {
        // Any other response or state type is a caller error and throws before the delegate is
        // touched; onFailure applies the same check.
        if (!(response instanceof HttpResponse) || !(state instanceof String))
            throw new IllegalArgumentException("response must be an instance of HTTPResponse and context must be an instance of String");
        delegate.onSuccess(toResult((HttpResponse) response), (String) state);
    }

    @Override
    public void onFailure(Object response, Object state) {
        if (!(response instanceof HttpResponse) || !(state instanceof String))
            throw new IllegalArgumentException("response must be an instance of HTTPResponse and context must be an instance of String");
        delegate.onFailure(toResult((HttpResponse) response), (String) state);
    }

    /**
     * Building the result also updates the stored session from the header in the body.
     */
    private JsonObject toResult(HttpResponse response) {
        return ResponseBuilder.buildXhrResponse(response.getBody(), response.getStatus());
    }

}
