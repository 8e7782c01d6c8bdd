/*
 * Contract for opening a URL with a callback and closing it again.
 */
package com.belsavik.e.callback;

public interface ActionValidator {

	public abstract boolean open(String url, ActionCallback callback);

	public abstract boolean close();
}
