package com.belsavik.e.cache;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.callback2.CallbackDelegate;
import com.belsavik.e.callback2.ResponseUtils;
import com.belsavik.e.j.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceLoader implements CacheLoader {

	@Override
	public void notifySuccess(CallbackDelegate listener, String url, String requestId, JsonObject payload) {
		if (requestId == null || payload == null || listener == null) {

			String errorMessage = null;
			if (requestId == null) {
				errorMessage = "W null n";
			} else if (payload == null) {
				errorMessage = "W null f " + requestId;
			} else {
				errorMessage = "W null d " + requestId;
			}

			ServiceLocator.errorListener.onError(errorMessage);
			ResponseUtils.notifyFailure(listener, url, "242", errorMessage);

		} else {
			WriteTask writer = new WriteTask(this, listener, url, requestId, payload);
			ServiceLocator.executor.execute(writer);
		}
	}

	@Override
	public void notifyFailure(CallbackDelegate listener, String requestId, String url) {
		if (url == null) {
			final String message = "R null n";
			ServiceLocator.errorListener.onError(message);
			ResponseUtils.notifyFailure(listener, requestId, "240", message);
		} else if (listener == null) {
			final String message = "R null d " + url;
			ServiceLocator.errorListener.onError(message);
		} else {
			ReadTask reader = new ReadTask(this, listener, requestId, url);
			ServiceLocator.executor.execute(reader);
		}
	}

	static int readShort(byte[] bytes2) {
		if (bytes2 == null || bytes2.length < 2) {
			return -1;
		}
		return ((bytes2[0] & 0xFF) << 8) | (bytes2[1] & 0xFF);
	}

	protected static int readByte(ByteArrayInputStream buff, String errorMessage) throws IOException {
		int newValue = buff.read();
		if (newValue == -1) {
			throw new IOException(errorMessage);
		}
		return newValue;
	}

	protected static byte[] fetchResource(String name, boolean isPackage) {
		InputStream is = null;
		try {
			if (isPackage) {
				is = ServiceLocator.fileStore.openRead(name);
			} else {
				is = ServiceLocator.fileStore.openAsset(name);
			}

			if (is == null) {
				return null;
			}

			return ResponseUtils.readAll(is);
		} catch (Exception ex) {
			ServiceLocator.errorListener.onErrorWithException((isPackage ? "Rp " : "Rs ") + name, ex);
			return null;
		} finally {
			ServiceLocator.fileStore.writeStream(is);
		}
	}
}
