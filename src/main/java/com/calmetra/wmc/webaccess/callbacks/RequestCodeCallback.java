package com.calmetra.wmc.webaccess.callbacks;

/**
 * Result of a code request; code is null when the request failed.
 */
public interface RequestCodeCallback {

	void onResult(boolean success, String code);
}
