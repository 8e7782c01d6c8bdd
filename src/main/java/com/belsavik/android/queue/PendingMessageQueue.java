package com.belsavik.android.queue;

import com.belsavik.e.url.ResultSink;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.e.i.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches a sequence of messages in the order they were received when
 * there is no sink to pass them to.  After the sink is available,
 * pass the messages to the sink and begin accepting messages directly.
 */
public class PendingMessageQueue implements ResponseCallback {
	private ResultSink sink;
	private List<JsonObject> pending = new ArrayList<JsonObject>();
	
	public PendingMessageQueue() {}
	
	@Override
	public void onMessage(JsonObject message) {
		if (sink != null) {
			sink.onResult(message);
		} else {
			pending.add(message);
		}
	}

	@Override
	public void setSink(ResultSink sink) {
		// The sink is set before the replay so that onMessage delivers each message rather than
		// queueing it again.
		this.sink = sink;
		// Copy and clear first so that replayed messages keep their order and never land back in
		// pending. With a null sink, they simply return to pending.
		List<JsonObject> temp = new ArrayList<JsonObject>(pending);
		pending.clear();
		
		for (JsonObject object : temp) {
			onMessage(object);
		}
	}
}
