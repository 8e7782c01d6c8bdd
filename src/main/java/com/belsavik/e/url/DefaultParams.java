package com.belsavik.e.url;

import com.belsavik.util.StringUtil;

/**
 * Returns an empty list of URL parameters that are allowed by default
 */
public class DefaultParams implements ParamNames {

	/**
	 * A new array is built on every call.
	 */
	@Override
	public String[] getParamNames() {
		String[] ALLOWED_PARAMS_DEFAULT = StringUtil.split("", ",");
		return ALLOWED_PARAMS_DEFAULT;
	}
}
