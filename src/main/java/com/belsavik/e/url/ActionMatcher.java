package com.belsavik.e.url;

/**
 * Interface for matching allowed URL actions
 */
public interface ActionMatcher {

	/**
	 * Check if the URL action is allowed or not
	 * 
	 * @param action
	 * @return true if allowed, otherwise false
	 */
	public abstract boolean isAllowed(String action);
}
