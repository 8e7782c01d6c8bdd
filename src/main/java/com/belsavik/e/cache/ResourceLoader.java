/*
 * Base for cache loaders that checks read and write requests and runs them as ReadTask or
 * WriteTask on the shared executor. It also gives subclasses helpers to fetch raw resource bytes
 * and read values from them. Bad requests go to the error listener and, through notifyFailure, to
 * the caller's delegate with a failure code.
 */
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
	public void writeValue(CallbackDelegate listener, String callbackId, String key, JsonObject value) {
		if (key == null || value == null || listener == null) {

			String errorMessage = null;
			if (key == null) {
				errorMessage = "W null n";
			} else if (value == null) {
				errorMessage = "W null f " + key;
			} else {
				errorMessage = "W null d " + key;
			}

			ServiceLocator.errorListener.onError(errorMessage);
			ResponseUtils.notifyFailure(listener, callbackId, "242", errorMessage);

		} else {
			WriteTask writer = new WriteTask(this, listener, callbackId, key, value);
			ServiceLocator.executor.execute(writer);
		}
	}

	@Override
	public void readValue(CallbackDelegate listener, String callbackId, String key) {
		if (key == null) {
			final String message = "R null n";
			ServiceLocator.errorListener.onError(message);
			ResponseUtils.notifyFailure(listener, callbackId, "240", message);
		} else if (listener == null) {
			// With no delegate there is no one to answer, so this error is only logged.
			final String message = "R null d " + key;
			ServiceLocator.errorListener.onError(message);
		} else {
			ReadTask reader = new ReadTask(this, listener, callbackId, key);
			ServiceLocator.executor.execute(reader);
		}
	}

	/**
	 * Reads the first two bytes as an unsigned big-endian 16-bit value, e.g. {0x01, 0x02} gives
	 * 258. The -1 returned for null or short input cannot clash with a real result, which lies
	 * between 0 and 65535.
	 */
	static int readShort(byte[] bytes2) {
		if (bytes2 == null || bytes2.length < 2) {
			return -1;
		}
		return ((bytes2[0] & 0xFF) << 8) | (bytes2[1] & 0xFF);
	}

	/**
	 * Turns end of stream into an IOException carrying the caller's message.
	 */
	protected static int readByte(ByteArrayInputStream buff, String errorMessage) throws IOException {
		int newValue = buff.read();
		if (newValue == -1) {
			throw new IOException(errorMessage);
		}
		return newValue;
	}

	protected static byte[] fetchResource(String name, boolean primary) {
		InputStream is = null;
		try {
			if (primary) {
				is = ServiceLocator.fileStore.openRead(name);
			} else {
				is = ServiceLocator.fileStore.openSecondary(name);
			}

			if (is == null) {
				return null;
			}

			return ResponseUtils.readAll(is);
		} catch (Exception ex) {
			// Any failure is logged and returns null, the same result as an absent resource.
			ServiceLocator.errorListener.onErrorWithException((primary ? "Rp " : "Rs ") + name, ex);
			return null;
		} finally {
			ServiceLocator.fileStore.closeStream(is);
		}
	}
}
