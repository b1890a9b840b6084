/*
 * Accepts an incoming location share session. The session's listener is registered before
 * acceptSession, so callbacks fired during acceptance can reach it. Any failure is logged, and a
 * PhoneNumberEvent for the contact is posted whether or not acceptance succeeded.
 */
package com.meldalio.joyn.calls.incall;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

final class LocationShareAcceptor implements Runnable {
    final LocationShareSession session;

    LocationShareAcceptor(LocationShareSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        try {
            session.locationSession.addListener(session.listener);
            session.locationSession.acceptSession();
        } catch (Exception e) {
            Timber.i(e, "Error accepting incoming Location Share session");
        }
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
    }
}
