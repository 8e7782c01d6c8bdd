package com.belsavik.app.request;

/**
 * Failure callback, with or without the causing exception.
 */
public interface ErrorListener
{
    public void onError(String error);
    public void onErrorWithException(String error, Exception e);
}
