package com.belsavik.core;

/**
 * Receives the outcome of an asynchronous request together with the
 * context it was submitted with.
 */
public interface ResultCallback {
    /**
     * The context is the value given when the request was submitted, so the receiver can match
     * results to requests.
     */
    void onSuccess(Object response, Object context);
    void onFailure(Object responseOrException, Object context);
}
