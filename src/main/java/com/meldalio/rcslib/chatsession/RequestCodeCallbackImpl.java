/*
 * Passes the result of the code request started in WebAccessManager.requestCode, which waits up to
 * 120 seconds, straight to the manager's state listener.
 */
package com.meldalio.rcslib.chatsession;

import timber.log.Timber;

import com.calmetra.wmc.webaccess.callbacks.RequestCodeCallback;

final class RequestCodeCallbackImpl implements RequestCodeCallback {
	final WebAccessManager manager;

	RequestCodeCallbackImpl(WebAccessManager manager) {
		this.manager = manager;
	}

	@Override public final void onResult(boolean success, String code) {
		Timber.i("Request code result: {success: %1$s, code: %2$s}", success, code);
		manager.listener.onCodeRequestResult(success, code);
	}
}
