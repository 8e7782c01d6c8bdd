/*
 * Turns an incoming link into a message. The link is parsed into key/value pairs and rejected
 * unless it carries an ABI value that the allow list accepts. Otherwise the action parser converts
 * it, the result is tagged with that ABI under packageName, and it is passed to the response
 * callback.
 */
package com.belsavik.android.links;

import android.content.Context;

import com.talrovo.parsing.ParserWrapper;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.e.i.callback.ResponseCallback;
import com.belsavik.e.url.ActionMatcher;
import com.belsavik.e.url.ActionParser;
import com.belsavik.e.url.PairFilter;

import java.util.Hashtable;

/**
 * Link handler that parses the ABI and message out of a link and, if the
 * ABI is allowed, passes the parsed message on to the pending queue.
 */
public class LinkHandlerImpl implements PairFilter {
	private final Context context;
	private final ActionMatcher allowList;
	private final ActionParser actionParser;
	private final ResponseCallback pendingQueue;

	public LinkHandlerImpl(Context context, ActionMatcher allowList, ActionParser actionParser,
			ResponseCallback pendingQueue) {
		this.context = context;
		this.allowList = allowList;
		this.actionParser = actionParser;
		this.pendingQueue = pendingQueue;
	}

	@Override
	public boolean handleLink(String link, String thisAbi) {
		Hashtable parsed = parseQuery(link);
		if (parsed == null) {
			return false;
		}
		
		if (!parsed.containsKey("ABI")) {
			return false;
		}
		
		// The thisAbi argument is overwritten here, so only the ABI from the link is checked and
		// stored.
		thisAbi = (String) parsed.get("ABI");
		if (!allowList.isAllowed(thisAbi)) {
			return false;
		}

		JsonObject object = actionParser.parseAction(parsed);
		object.putString("packageName", thisAbi);
		pendingQueue.onMessage(object);
		
		return true;
	}

	private Hashtable parseQuery(String link) {
		// A new parser is built for each link and given this app's package name.
		ParserWrapper parser = new ParserWrapper();
		parser.initAndroidParser("null", this.context.getPackageName());
		return parser.parseUrl(link);
	}
}
