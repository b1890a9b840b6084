/*
 * Presenter for a location share that is always treated as incoming. release looks up the geoloc
 * session by sessionId and, when one exists, hands this presenter to LocationShareAcceptor on the
 * injected executor; otherwise it resets the view. setActive schedules LocationShareDestroyer on
 * the same executor. locationSession, listener and location are package-visible fields, and each
 * helper receives this presenter.
 */
package com.meldalio.joyn.calls.incall;

import android.location.Location;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.richcall.GeolocSession;
import com.meldalio.rcslib.core.api.richcall.GeolocSessionListener;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;
import timber.log.Timber;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;

public final class LocationShareSession extends CallControlPresenter {
    Location location;
    ScheduledThreadPoolExecutor executor;
    RichCallSessions locationApi;
    private String sessionId;
    GeolocSession locationSession;
    String contact;
    GeolocSessionListener listener = new LocationShareCallback(LocationShareSession.this);

    public LocationShareSession(String sessionId, String contact, CallControlView view) {
        super(view);
        RcsApplication.getRcsComponent().inject(this);
        this.sessionId = sessionId;
        this.contact = contact;
    }

    /** Detaches from the current location share session, optionally cancelling it. */
    void destroySession(boolean cancel) {
        try {
            if (locationSession != null) {
                locationSession.removeListener();
                if (cancel) {
                    Timber.d("Cancelling location share session...");
                    locationSession.cancelSession();
                }
                // Clearing the reference makes a repeated call only log that no session was found.
                locationSession = null;
            } else
                Timber.d("Not possible destroy location share session. Session not found.");
        } catch (Exception ex) {
            // Failures are logged without the exception, and nothing is rethrown to the executor
            // or the caller.
            Timber.w("Error while destroying location share session.");
        }
    }

    /** Detaches from the session without cancelling it, posts the end event and resets the view. */
    void finishSession() {
        // The listener is detached before the event is posted and the view reset, so subscribers
        // react only after this session has stopped listening.
        destroySession(false);
        EventBus.getDefault().post(new PhoneNumberEvent(contact));
        view.showStarted();
    }

    @Override
    public final void setActive(boolean active) {
        // The active flag is ignored; every call schedules a new destroyer task.
        executor.execute(new LocationShareDestroyer(LocationShareSession.this));
    }

    @Override
    public final boolean isActive() {
        // Always true, because release has no outgoing path and only joins an existing session.
        return true;
    }

    @Override
    public final void release() {
            try {
                locationSession = RichCallSessions.getGeolocSession(sessionId);
                // A null result means there is no session for sessionId, so the view returns to
                // its started state.
                if (locationSession == null)
                    view.showStarted();
                else
                    executor.execute(new LocationShareAcceptor(LocationShareSession.this));
            } catch (Exception e) {
                // Failures are only logged, and the view is left unchanged.
                Timber.i(e, "Error initiating incoming LocationShare session");
            }
    }

    /**
     * Returns the location sent by the other party.
     * @return The location sent by the other party.
     */
    public final Location getLocation() {
        // This class never writes the field, so it holds whatever another class in the package
        // stored, or null.
        return location;
    }
}
