package com.belsavik.e.url;

/**
 * Interface for handling a link that opened the app
 */
public interface PairFilter {

	public abstract boolean handleLink(String link, String abi);
}
