package com.belsavik.e.url;

/**
 * Interface for configuration implementations to return url parameters that are allowed
 */
public interface ParamNames {

	public abstract String[] getParamNames();
}
