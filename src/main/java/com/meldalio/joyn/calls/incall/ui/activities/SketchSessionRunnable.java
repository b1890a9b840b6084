/*
 * Chooses its path from two activity fields: a null session with incomingSession set, a null
 * session without it, or a session already present. Each setup path stores its result in
 * activity.session, so a later run with a session in place takes the reconnect path.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import org.greenrobot.eventbus.EventBus;

import com.meldalio.joyn.calls.incall.PhoneNumberEvent;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;

import timber.log.Timber;

/**
 * Accepts an incoming, starts an outgoing or reconnects an existing shared sketch session.
 */
final class SketchSessionRunnable implements Runnable {

    final SharedSketchActivity activity;

    SketchSessionRunnable(SharedSketchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.session == null) {
            if (activity.incomingSession) {
                try {
                    activity.session = EnrichedCallApi.getCallSharedSketchSession(activity.sessionId);
                    // An id with no matching session finishes the activity, because there is
                    // nothing to accept.
                    if (activity.session == null) {
                        Timber.w("Not possible to accept the session. Session not found: {sessionId: %1$s}", activity.sessionId);
                        activity.finish();
                        return;
                    }
                    // The listener and canvas width are applied before accept, and the phone
                    // number event is posted only after accept returns without throwing.
                    activity.session.setListener(activity.sessionListener);
                    activity.session.setCanvasWidth(activity.mPaintingScreen.getCanvasWidth());
                    activity.session.accept();
                    EventBus.getDefault().post(new PhoneNumberEvent(activity.phoneNumber));
                } catch (Exception e) {
                    Timber.e(e, "Error initiating incoming shared sketch session");
                }
            } else {
                //Session sending outgoing invitation
                try {
                    activity.session = EnrichedCallApi.startCallSharedSketchSession(activity.phoneNumber, activity.sessionListener);
                    if (activity.session != null) {
                        activity.session.setCanvasWidth(activity.mPaintingScreen.getCanvasWidth());
                    } else {
                        activity.showInvitationFailed();
                    }
                } catch (Exception e) {
                    // Exceptions are logged and, like a null session, show the failure dialog.
                    Timber.e(e, "Error initiating outgoing shared sketch session");
                    activity.showInvitationFailed();
                }
            }
        } else {
            //Restart session
            try {
                activity.sketchHelper.reconnectCallSharedSketch(activity.session);
            } catch (Exception e) {
                // Reconnect failures are logged at debug level only, with no dialog and no finish.
                Timber.d(e, "Error reconnecting shared sketch session");
            }
        }
    }
}
