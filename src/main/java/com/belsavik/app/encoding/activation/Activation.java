package com.belsavik.app.encoding.activation;

/**
 * One activation record: token id, timestamp and activation count.
 */
public interface Activation
{
	String getId();
    long getTimestamp();
    long getActivationCount();
}
