package com.belsavik.e.callback;

public interface ActionValidator {

	public abstract boolean validate(String action, ActionCallback callback);

	public abstract boolean isReady();
}
