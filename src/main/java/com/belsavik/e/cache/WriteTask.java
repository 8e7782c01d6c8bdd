package com.belsavik.e.cache;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.callback2.ResponseUtils;
import com.belsavik.e.j.json.JsonObject;

class WriteTask implements Runnable {

	// write
	private final CacheLoader loader;
	private final CallbackDelegate listener;

	private final String requestId;
	private JsonObject payload;

	private final String url;

	WriteTask(CacheLoader loader, CallbackDelegate jsBridgeDelegate, String url, String requestId, JsonObject payload) {

		if (loader == null || requestId == null || jsBridgeDelegate == null || payload == null) {
			throw new NullPointerException();
		}
		this.loader = loader;
		this.listener = jsBridgeDelegate;
		this.requestId = requestId;
		this.payload = payload;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			byte[] bytes = payload.toBytes();
			payload = null;
			loader.save(requestId, bytes);
			if (listener != null) {
				JsonObject responseJson = ServiceLocator.jsonFactory.newObject();
				listener.onSuccess(responseJson, url);
			} else {
				final String error = "The JavaScript Bridge delegate is null after write" + requestId;
				ServiceLocator.errorListener.onError(error);
			}
		} catch (Exception ex) {
			String errorMessage = "W Ex " + requestId;
			ServiceLocator.errorListener.onErrorWithException(errorMessage, ex);
			ResponseUtils.notifyFailure(listener, url, "507", errorMessage);
		}
	}
}
