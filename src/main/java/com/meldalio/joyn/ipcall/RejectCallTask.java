/*
 * Rejects an invitation off the caller's thread. It looks the session up by the id passed in,
 * rejects it when found, logs any failure, and always calls endCall on the owner.
 */
package com.meldalio.joyn.ipcall;

import com.meldalio.rcslib.core.api.ipcall.IpCallFactory;
import timber.log.Timber;

final class RejectCallTask implements Runnable {

	final IpCallSession owner;

	final String number;

	RejectCallTask(final IpCallSession owner, final String my) {
		this.owner = owner;
		this.number = my;
	}

	@Override
	public void run() {
		Timber.v("Rejecting incoming IpCall");

		try {
			this.owner.sessionHandle = IpCallFactory.getSession(this.number);
			if (this.owner.sessionHandle != null) {
				this.owner.sessionHandle.reject();
			}
		} catch (Exception e) {
			Timber.i(e, "Error reject IpCall");
		}
		this.owner.endCall();
	}
}
