/*
 * Destroys the image share session on the executor and always cancels it, whatever flag setActive
 * received.
 */
package com.meldalio.joyn.calls.incall;

import timber.log.Timber;

final class ImageShareCancelTask implements Runnable {
    final ImageShareSession session;

    ImageShareCancelTask(ImageShareSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        Timber.d("Preparing to destroy image share session...");
        session.destroySession(true);
    }
}
