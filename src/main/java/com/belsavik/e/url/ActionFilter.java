package com.belsavik.e.url;

/**
 * Interface for instances to check whether URL actions are known or not
 */
public interface ActionFilter {

	/**
	 * Check if URL action is known
	 * 
	 * @param action
	 * @return true if known, otherwise false
	 */
	public boolean isKnownAction(String action);
}
