package com.belsavik.url;

import java.util.Hashtable;

/**
 * Parses URLs of the form scheme://action?key=value&amp;key=value
 */
public class UrlParser {

	/**
	 * Keeps only the part before "://" as the scheme, or the whole string if it has none.
	 */
	public UrlParser(String url) {
		setScheme(url);

	}

	private String scheme = null;

	private String action = null;

	private Hashtable parameters = new Hashtable();

	public Hashtable parse(String url) {
		reset();
		Hashtable result = new Hashtable();

		// bail if doesn't contain our URL separator
		if (!url.contains("://")) {
			return result;
		}

		// Only the text between the first and second "://" is used as the rest of the URL.
		String[] parts = url.split("://");
		if (parts[0].isEmpty()) {
			return result;
		}

		setScheme(parts[0]);

		// bail if no further parts
		if (parts.length <= 1) {
			return result;
		}

		// bail if there is only the scheme
		String restOfUrl = parts[1];
		if (restOfUrl.length() <= 0) {
			return result;
		}

		// we have either action or params, split by ?
		// split then on ? if there is no ? then action only
		// if there is an action and nothing more then there are no params
		parts = restOfUrl.split("\\?");
		if (parts[0].length() > 0) {
			String actionName = parts[0];
			if (actionName != null && actionName.length() > 0) {
				result.put("MA-ACTION", actionName);
			}
			setAction(actionName);
		}

		// bail if no params
		if (parts.length <= 1) {
			return result;
		}

		// parse parameters
		String paramsString = parts[1];
		String[] params = paramsString.split("&");
		for (int i = 0; i < params.length; i++) {

			String param = params[i];
			String[] paramParts = param.split("=");
			String key;
			String value;

			// Skips pieces that do not split into exactly two parts. Examples are "flag", "a=b=c",
			// and "k=", since split drops the trailing empty string.
			if (paramParts.length != 2) {
				// invalid parameter
				continue;
			}

			// Decoding happens after splitting, so an encoded "&" or "=" ends up in the key or
			// value rather than acting as a separator.
			key = decode(paramParts[0]);
			value = decode(paramParts[1]);

			if (key == null || value == null) {
				continue;
			}

			result.put(key, value);
		}

		// copy the params for future reference
		this.parameters = new Hashtable();
		this.parameters.putAll(result);
		this.parameters.remove("MA-ACTION");

		return result;

	}

	public void setScheme(String scheme) {
		if (scheme != null && scheme.contains("://")) {
			String[] parts = scheme.split("://");
			this.scheme = parts[0];
		} else {
			this.scheme = scheme;
		}
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void putParameter(String key, String value) {
		if (this.parameters != null) {
			this.parameters.put(key, value);
		}
	}

	/**
	 * Only these four escapes are decoded; any other %XX sequence is left as it is.
	 */
	public String decode(String value) {
		return value.replace("%2F", "/").replace("%3D", "=")
				.replace("%3F", "?").replace("%26", "&");
	}

	public void reset() {
		this.scheme = null;
		this.action = null;
		this.parameters = new Hashtable();
	}

}
