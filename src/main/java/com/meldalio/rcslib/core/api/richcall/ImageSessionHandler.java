/*
 * Adapts an ImageTransferSession to the ImageSession API. Accept, reject and cancel go straight to
 * the wrapped session. This object registers itself as the session's listener in the constructor
 * and relays each transfer event, including progress, to the single ImageSessionListener.
 * Replacing, removing and notifying the listener all happen under one lock, so once removeListener
 * returns no event reaches the old listener.
 */
package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.core.ims.service.richcall.image.ImageTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.image.ImageTransferSessionListener;
import com.brasavik.rcs.utils.StringUtils;
import timber.log.Timber;

final class ImageSessionHandler implements ImageTransferSessionListener, ImageSession {

    /**
     * Guards listener. Each relay calls the listener while holding this lock, so a slow callback
     * also delays addListener and removeListener.
     */
    private final Object lock = new Object();
    private ImageTransferSession session;
    private ImageSessionListener listener;

    /**
     * Registers with the session at once, so events that arrive before addListener are logged and
     * dropped.
     */
    public ImageSessionHandler(ImageTransferSession imageSession) {
        this.session = imageSession;
        this.session.addListener(this);
    }

    @Override
    public void acceptSession() {
        Timber.v("Accept session invitation");

        session.acceptSession();
    }

    /**
     * Keeps only the newest listener and passes this handler to session.addListener again.
     */
    @Override
    public void addListener(ImageSessionListener listener) {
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
     * Does nothing once the image has been transferred; otherwise it aborts with
     * TERMINATION_BY_USER.
     */
    @Override
    public void cancelSession() {
        Timber.v("Cancel session");

        if (session.isImageTransfered()) {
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
     * Receives the filename and hands it on as the argument of onContentTransfered. The log line
     * also prints the session through its toString. Like every relay here, it drops the event when
     * no listener is set.
     */
    @Override
    public void handleContentTransfered(String filename) {
        synchronized (lock) {
            Timber.v("Image [%s] transferred in session {%s}", filename, session);

            if (listener != null) {
                listener.onContentTransfered(filename);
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
     * The current and total sizes are passed through unchanged; no ratio is computed here.
     */
    @Override
    public void handleSharingProgress(long currentSize, long totalSize) {
        synchronized (lock) {
            Timber.v("Sharing progress %s/%s", currentSize, totalSize);

            if (listener != null) {
                listener.onSharingProgress(currentSize, totalSize);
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
