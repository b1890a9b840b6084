package com.calmetra.wmc.webaccess.listeners;

import org.json.JSONObject;

/**
 * Receives a JSONObject paired with the action name it belongs to.
 */
public interface JsonResponseListener {
	void onResponse(String action, JSONObject object);
}
