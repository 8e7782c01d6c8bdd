/*
 * Saves one JSON value under a key on a background thread. The payload is serialized to bytes and
 * stored through the loader's save. The delegate then gets an empty JSON object on success, or a
 * failure notice if any step throws.
 */
package com.belsavik.e.cache;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.callback2.ResponseUtils;
import com.belsavik.e.j.json.JsonObject;

class WriteTask implements Runnable {

	// write
	private final CacheLoader loader;
	private final CallbackDelegate listener;

	private final String key;
	/**
	 * Not final, because run clears it once it has been serialized.
	 */
	private JsonObject payload;

	private final String callbackId;

	WriteTask(CacheLoader loader, CallbackDelegate jsBridgeDelegate, String callbackId, String key, JsonObject payload) {

		if (loader == null || key == null || jsBridgeDelegate == null || payload == null) {
			throw new NullPointerException();
		}
		this.loader = loader;
		this.listener = jsBridgeDelegate;
		this.key = key;
		this.payload = payload;
		this.callbackId = callbackId;
	}

	@Override
	public void run() {
		try {
			byte[] bytes = payload.toBytes();
			// Drops the JSON reference before saving, so only the byte copy is still held during
			// the write.
			payload = null;
			loader.save(key, bytes);
			if (listener != null) {
				JsonObject responseJson = ServiceLocator.jsonFactory.newObject();
				listener.onSuccess(responseJson, callbackId);
			} else {
				final String error = "The JavaScript Bridge delegate is null after write" + key;
				ServiceLocator.errorListener.onError(error);
			}
		} catch (Exception ex) {
			String errorMessage = "W Ex " + key;
			ServiceLocator.errorListener.onErrorWithException(errorMessage, ex);
			ResponseUtils.notifyFailure(listener, callbackId, "507", errorMessage);
		}
	}
}
