package com.belsavik.e.url;

/**
 * Interface for checking whether the pair is allowed
 */
public interface PairFilter {

	public abstract boolean isAllowedPair(String fromStationName, String toStationName);
}
