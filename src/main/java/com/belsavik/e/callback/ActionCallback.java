/*
 * Callback contract for checking an action and signalling completion.
 */
package com.belsavik.e.callback;

public interface ActionCallback {

	public abstract boolean isValid(String action);

	public abstract void onComplete();
}
