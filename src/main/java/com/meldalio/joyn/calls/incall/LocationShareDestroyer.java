package com.meldalio.joyn.calls.incall;

import timber.log.Timber;

/**
 * Wraps the cancelling destroySession as a Runnable so session teardown can be run later on another thread.
 */
final class LocationShareDestroyer implements Runnable {
    final LocationShareSession session;

    LocationShareDestroyer(LocationShareSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        Timber.d("Preparing to destroy location share session...");
        this.session.destroySession(true);
    }
}
