/*
 * Cancels the owner's current session on a background thread, logs any cancel failure, and then
 * always calls endCall so the owner is reset.
 */
package com.meldalio.joyn.ipcall;

import timber.log.Timber;

final class CancelCallTask implements Runnable {

	final IpCallSession owner;

	CancelCallTask(final IpCallSession owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.sessionHandle != null) {
			try {
				this.owner.sessionHandle.cancel();
			} catch (Exception e) {
				Timber.i(e, "Fail to cancel IpCall session");
			}
		}
		this.owner.endCall();
	}
}
