package com.calmetra.wmc.webaccess.listeners;

import org.json.JSONObject;

/**
 * Receives a response's JSONObject paired with the transaction id it answers.
 */
public interface JsonResponseListener {
	void onResponse(String transactionId, JSONObject json);
}
