/*
 * Turns a table of URL parameters into a JSON object that names the requested action, chosen by
 * the MA-ACTION value.
 */
package com.belsavik.e.url;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.j.json.JsonObject;

import java.util.Hashtable;

public class ActionParser {

	/**
	 * Read from Hashtable what action the URL specifies to carry out
	 */
	public JsonObject parseAction(Hashtable hash) {

		JsonObject responseJson = ServiceLocator.jsonFactory.newObject();

		// An empty table, a missing MA-ACTION or an unknown value each yield an empty object.
		if (hash.isEmpty()) {
			return responseJson;
		}
		final String actionString = (String) hash.get("MA-ACTION");
		if (actionString == null) {
			return responseJson;
		}

		if (actionString.equals("customer_alerts")) {
			responseJson.putString("action", "ACTION_CUSTOMER_ALERTS");
		} else if (actionString.equals("wallet")) {
			responseJson.putString("action", "ACTION_WALLET");
		} else if (actionString.equals("purchaseTickets")) {
			responseJson.putString("action", "ACTION_PURCHASE_TICKETS");
			// The from and to values are copied as read; Hashtable.get returns null when either is
			// absent.
			String fromName = (String) hash.get("from");
			String toName = (String) hash.get("to");
			responseJson.putString("originId", fromName);
			responseJson.putString("destinationId", toName);
		}

		return responseJson;
	}
}
