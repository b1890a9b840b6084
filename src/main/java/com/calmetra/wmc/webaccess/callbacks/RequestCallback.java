package com.calmetra.wmc.webaccess.callbacks;

import org.json.JSONObject;

/**
 * Answer to a session request sent with a transaction id: onResult with the response body for
 * status 200, onError with the status (or close code) and the reason otherwise.
 */
public interface RequestCallback {

	void onError(int code, String message);

	void onResult(JSONObject response);
}
