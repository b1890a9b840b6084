/*
 * Runs on the session's executor to attach the image session listener and accept the incoming
 * invitation; the PhoneNumberEvent is posted after the try block, so it goes out even when
 * accepting throws.
 */
package com.meldalio.joyn.calls.incall;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

final class ImageShareAcceptTask implements Runnable {
    final ImageShareSession session;

    ImageShareAcceptTask(ImageShareSession session) {
        this.session = session;
    }

    /** Accepts an image share session */
    @Override
    public final void run() {
        try {
            session.imageSession.addListener(session.listener);
            session.imageSession.acceptSession();
        } catch (Exception e) {
            Timber.i(e, "Error accepting incoming content share session");
        }
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
    }
}
