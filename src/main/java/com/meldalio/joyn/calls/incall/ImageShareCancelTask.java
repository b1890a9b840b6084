package com.meldalio.joyn.calls.incall;

import f.AppLogger;

/**
 * Runs on the executor and always cancels the session, not just detaching from it.
 */
final class ImageShareCancelTask implements Runnable {
    final ImageShareSession session;

    ImageShareCancelTask(ImageShareSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        AppLogger.Logger2.b("Preparing to destroy image share session...");
        session.destroySession(true);
    }
}
