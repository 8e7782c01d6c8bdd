package com.belsavik.e.url;

/**
 * Interface for instances that open a URL outside the app
 */
public interface ActionFilter {

	/**
	 * Open the URL
	 * 
	 * @param url
	 * @return true if opened, otherwise false
	 */
	public boolean openUrl(String url);
}
