/*
 * Relays the result of the key-code login started in WebAccessManager.loginWithQrCode to that
 * manager's state listener, logging it first.
 */
package com.meldalio.rcslib.chatsession;

import timber.log.Timber;

import com.calmetra.wmc.webaccess.callbacks.ReconnectCallback;

final class LoginCallback implements ReconnectCallback {
	final WebAccessManager manager;

	LoginCallback(WebAccessManager manager) {
		this.manager = manager;
	}

	@Override public final void onError(int code, String message) {
		Timber.e("Key code login error. %1$s: %2$s", code, message);
		manager.listener.onQrLoginResult(false, code, message);
	}

	@Override public final void onSuccess() {
		Timber.d("Key code login successful.");
		// Success reports code 0 and no message; only errors carry the library's code and message.
		manager.listener.onQrLoginResult(true, 0, null);
	}
}
