package com.belsavik.e.cache;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.callback2.ResponseUtils;
import com.belsavik.e.j.json.JsonObject;

class ReadTask implements Runnable {

	// read
	private final CacheLoader loader;
	private final CallbackDelegate listener;
	private final String requestId;
	private final String url;

	ReadTask(CacheLoader loader, CallbackDelegate jsBridgeDelegate, String requestId, String url) {

		if (loader == null || url == null || jsBridgeDelegate == null) {
			throw new NullPointerException();
		}
		this.loader = loader;
		this.listener = jsBridgeDelegate;
		this.url = url;
		this.requestId = requestId;
	}

	@Override
	public void run() {
		try {
			byte[] loaded = loader.load(url);

			if (loaded == null) {
				if (listener != null) {
					JsonObject responseJson = ServiceLocator.jsonFactory.newObject();
					this.listener.onSuccess(responseJson, requestId);
				}
				return;
			}
			String loadedString = new String(loaded, "UTF8");
			JsonObject result = ResponseUtils.keyedResponse(url, loadedString);
			if (result == null) {
				String errorMessage = "Result JSON object is null " + url;
				ServiceLocator.errorListener.onError(errorMessage);
				ResponseUtils.notifyFailure(listener, requestId, "415", errorMessage);
				return;
			} else {
				if (listener != null) {
					listener.onSuccess(result, requestId);
				}
			}
		} catch (Exception ex) {
			String errorMessage = ((ex.getMessage() != null) ? (ex.getMessage() + " ") : "R Ex ") + url;
			ServiceLocator.errorListener.onErrorWithException(errorMessage, ex);
			ResponseUtils.notifyFailure(listener, requestId, "417", errorMessage);
		}
	}
}
