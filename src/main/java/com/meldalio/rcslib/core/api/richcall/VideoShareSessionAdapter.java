/*
 * Wraps a core VideoStreamingSession as the API VideoShareSession. Control calls go straight to
 * the wrapped session: offering with settings, cancelling and rejecting. Session events come back
 * through the VideoStreamingSessionListener methods and are forwarded to a single
 * VideoSessionListener. addListener stores that listener and registers the adapter with the
 * session, and release undoes both. Events that arrive while no listener is set are only logged.
 */
package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.core.ims.service.richcall.IVsOfferSettings;
import com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSession;
import com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSessionListener;
import com.brasavik.rcs.utils.StringUtils;
import timber.log.Timber;

final class VideoShareSessionAdapter implements VideoStreamingSessionListener, VideoShareSession {
    /**
     * Guards the listener. Setting it, clearing it and every callback hold this lock, so no
     * callback reaches a listener after release has returned.
     */
    private final Object lock = new Object();
    /**
     * Holds at most one listener; a second addListener replaces the first.
     */
    private VideoSessionListener listener;
    private VideoStreamingSession session;

    VideoShareSessionAdapter(VideoStreamingSession session) {
        this.session = session;
    }

    /**
     * The settings are applied before acceptSession, so they are in place when the session is
     * accepted.
     */
    @Override // com.meldalio.rcslib.core.api.richcall.VideoShareSession
    public final void offerSession(IVsOfferSettings offerSettings) {
        Timber.i("Accept session invitation", new Object[0]);
        this.session.setVideoShareSettings(offerSettings);
        this.session.acceptSession();
    }

    @Override // com.meldalio.rcslib.core.api.richcall.VideoShareSession
    public final void addListener(VideoSessionListener listener) {
        Timber.i("Add an event listener", new Object[0]);
        // Both steps run under the lock, so no callback can run between storing the listener and
        // registering with the session.
        synchronized (this.lock) {
            this.listener = listener;
            this.session.addListener(this);
        }
    }

    @Override // com.meldalio.rcslib.core.api.richcall.VideoShareSession
    public final void cancelSession() {
        Timber.i("Cancel session", new Object[0]);
        // Aborts with TERMINATION_BY_USER as the reason.
        this.session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
    }

    @Override // com.meldalio.rcslib.core.api.richcall.VideoShareSession
    public final void rejectSession() {
        Timber.i("Reject session invitation" , new Object[0]);
        this.session.rejectSession(603);
    }

    @Override // com.meldalio.rcslib.core.api.richcall.VideoShareSession
    public final void release() {
        Timber.i("Remove an event listener", new Object[0]);
        // The adapter is unregistered and the listener is cleared under the same lock the
        // callbacks take. A callback already running therefore finishes before release returns.
        synchronized (this.lock) {
            this.session.removeListener(this);
            this.listener = null;
        }
    }

    @Override // com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSessionListener
    public final void handleSessionAborted(int reason) {
        synchronized (this.lock) {
            Timber.i("Session aborted (reason " + reason + ")", new Object[0]);
            if (this.listener != null) {
                this.listener.onSessionAborted(reason);
            } else {
                Timber.i("Not possible notify any listener.", new Object[0]);
            }
        }
    }

    @Override // com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSessionListener
    public final void handleSessionStarted() {
        synchronized (this.lock) {
            Timber.i("Session started", new Object[0]);
            if (this.listener != null) {
                this.listener.onSessionStarted();
            } else {
                Timber.i("Not possible notify any listener.", new Object[0]);
            }
        }
    }

    @Override // com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSessionListener
    public final void handleSessionPrepare(SessionInfo outgoingSessionInfo) {
        synchronized (this.lock) {
            Timber.i("Session prepare", new Object[0]);
            if (this.listener != null) {
                this.listener.onSessionInitiated(outgoingSessionInfo);
            } else {
                Timber.i("Not possible notify any listener.", new Object[0]);
            }
        }
    }

    @Override // com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSessionListener
    public final void handleSessionTerminatedByRemote() {
        synchronized (this.lock) {
            Timber.i("Session terminated by remote", new Object[0]);
            if (this.listener != null) {
                this.listener.onSessionTerminatedByRemote();
            } else {
                Timber.i("Not possible notify any listener.", new Object[0]);
            }
        }
    }

    @Override // com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSessionListener
    public final void handleSharingError(ContentSharingError error) {
        synchronized (this.lock) {
            Timber.i("Sharing error %s", Integer.valueOf(error.getErrorCode()));
            if (this.listener != null) {
                this.listener.onSharingError(error.getErrorCode());
            } else {
                Timber.i("Not possible notify any listener.", new Object[0]);
            }
        }
    }

    @Override // com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSessionListener
    public final void handleVideoResized(int width, int height) {
        synchronized (this.lock) {
            Timber.i("Video resized to " + width + "x" + height, new Object[0]);
            if (this.listener == null) {
                Timber.i("Not possible notify any listener.", new Object[0]);
            }
        }
    }

    @Override
    public final String toString() {
        // The debug string pairs this adapter with the wrapped session's ID.
        return StringUtils.generateSessionDebugString(this, this.session.getSessionID());
    }
}
