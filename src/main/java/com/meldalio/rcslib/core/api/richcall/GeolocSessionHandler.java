/*
 * Adapts a GeolocTransferSession to the GeolocSession API. Accept, reject and cancel calls go
 * straight to the wrapped session. Once addListener has run, this object is registered as the
 * session's listener and relays each session event to the single GeolocSessionListener. Replacing
 * the listener, removing it and every relay share one lock, so after removeListener returns no
 * event reaches the old listener.
 */
package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.core.ims.service.richcall.geoloc.GeolocTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.geoloc.GeolocTransferSessionListener;
import com.brasavik.rcs.utils.StringUtils;
import timber.log.Timber;

final class GeolocSessionHandler implements GeolocTransferSessionListener, GeolocSession {

    /**
     * Guards listener. Each relay calls the listener while holding this lock, so a slow callback
     * also delays addListener and removeListener.
     */
    private final Object lock = new Object();
    private GeolocTransferSession session;
    private GeolocSessionListener listener;

    /**
     * The constructor does not register with the session, so events arrive only after addListener.
     */
    public GeolocSessionHandler(GeolocTransferSession geolocSession) {
        this.session = geolocSession;
    }

    @Override
    public void acceptSession() {
        Timber.v("Accept session invitation");

        session.acceptSession();
    }

    /**
     * Replaces any earlier listener, since only one is kept, and registers this handler with the
     * session.
     */
    @Override
    public void addListener(GeolocSessionListener listener) {
        Timber.v("Add an event listener");
        synchronized (lock) {
            this.listener = listener;
            session.addListener(this);
        }
    }

    @Override
    public void rejectSession() {
        Timber.v("Reject session invitation");

        // Passes the fixed code 603 to the wrapped session.
        session.rejectSession(603);
    }

    /**
     * Does nothing once the geoloc has been transferred; otherwise it aborts with
     * TERMINATION_BY_USER.
     */
    @Override
    public void cancelSession() {
        Timber.v("Cancel session");

        if (session.isGeolocTransfered()) {
            return;
        }

        session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
    }

    @Override
    public void removeListener() {
        Timber.v("Remove an event listener");
        synchronized (lock) {
            session.removeListener(this);
            listener = null;
        }
    }

    /**
     * Each relay below logs and drops the event when no listener is set.
     */
    @Override
    public void handleContentTransfered(GeolocPush geoloc) {
        synchronized (lock) {
            Timber.v("Geoloc transferred");

            if (listener != null) {
                listener.onGeolocTransferred(geoloc);
            } else {
                Timber.v("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionAborted(int reason) {
        synchronized (lock) {
            Timber.v("Session aborted (reason " + reason + ")");

            if (listener != null) {
                listener.onSessionAborted(reason);
            } else {
                Timber.v("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionStarted() {
        synchronized (lock) {
            Timber.v("Session started");

            if (listener != null) {
                listener.onSessionStarted();
            } else {
                Timber.v("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionTerminatedByRemote() {
        synchronized (lock) {
            Timber.v("Session terminated by remote");

            if (listener != null) {
                listener.onSessionTerminatedByRemote();
            } else {
                Timber.v("Not possible notify any listener.");
            }
        }
    }

    /**
     * Only the error code of the ContentSharingError is passed on.
     */
    @Override
    public void handleSharingError(ContentSharingError error) {
        synchronized (lock) {
            Timber.v("Sharing error %s", error.getErrorCode());

            if (listener != null) {
                listener.onSharingError(error.getErrorCode());
            } else {
                Timber.v("Not possible notify any listener.");
            }
        }
    }

    /**
     * Debug string built from this handler and the wrapped session's id.
     */
    @Override
    public String toString() {
        return StringUtils.generateSessionDebugString(this, session.getSessionID());
    }
}
