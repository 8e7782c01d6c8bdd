/*
 * Reads one cached entry on a background thread and reports it through a callback delegate.
 * ResourceLoader.readValue builds the task and hands it to the shared executor. run loads the raw
 * bytes for the key, decodes them as UTF-8, wraps them in a keyed JSON response and passes that to
 * onSuccess, or sends a failure notice instead.
 */
package com.belsavik.e.cache;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.callback2.ResponseUtils;
import com.belsavik.e.j.json.JsonObject;

class ReadTask implements Runnable {

	// read
	private final CacheLoader loader;
	private final CallbackDelegate listener;
	private final String callbackId;
	private final String key;

	ReadTask(CacheLoader loader, CallbackDelegate jsBridgeDelegate, String callbackId, String key) {

		// callbackId alone may be null; any other null argument makes construction throw.
		if (loader == null || key == null || jsBridgeDelegate == null) {
			throw new NullPointerException();
		}
		this.loader = loader;
		this.listener = jsBridgeDelegate;
		this.key = key;
		this.callbackId = callbackId;
	}

	@Override
	public void run() {
		try {
			byte[] loaded = loader.load(key);

			// A missing entry still counts as success and is answered with an empty JSON object.
			if (loaded == null) {
				if (listener != null) {
					JsonObject responseJson = ServiceLocator.jsonFactory.newObject();
					this.listener.onSuccess(responseJson, callbackId);
				}
				return;
			}
			String loadedString = new String(loaded, "UTF8");
			JsonObject result = ResponseUtils.keyedResponse(key, loadedString);
			if (result == null) {
				String errorMessage = "Result JSON object is null " + key;
				ServiceLocator.errorListener.onError(errorMessage);
				ResponseUtils.notifyFailure(listener, callbackId, "415", errorMessage);
				return;
			} else {
				if (listener != null) {
					listener.onSuccess(result, callbackId);
				}
			}
		} catch (Exception ex) {
			// A fixed prefix stands in when the exception carries no message, so the key is always
			// reported.
			String errorMessage = ((ex.getMessage() != null) ? (ex.getMessage() + " ") : "R Ex ") + key;
			ServiceLocator.errorListener.onErrorWithException(errorMessage, ex);
			ResponseUtils.notifyFailure(listener, callbackId, "417", errorMessage);
		}
	}
}
