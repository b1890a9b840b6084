package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.core.ims.service.richcall.image.ImageTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.image.ImageTransferSessionListener;
import com.brasavik.rcs.utils.StringUtils;

/**
 * Forwards ImageTransferSession events to a single ImageSessionListener. The lock keeps add and
 * remove from interleaving with dispatch, and listener callbacks run while it is held.
 */
final class ImageSessionHandler implements ImageTransferSessionListener, ImageSession {

    private final Object lock = new Object();
    private ImageTransferSession session;
    private ImageSessionListener listener;

    /**
     * Registers with the session at once, unlike the geoloc handler. Events before addListener are
     * logged and dropped.
     */
    public ImageSessionHandler(ImageTransferSession imageSession) {
        this.session = imageSession;
        this.session.addListener(this);
    }

    @Override
    public void acceptSession() {
        f.a.a_2.a("Accept session invitation");

        session.acceptSession();
    }

    @Override
    public void addListener(ImageSessionListener listener) {
        f.a.a_2.a("Add an event listener");
        // Replaces any earlier listener and registers with the session again.
        synchronized (lock) {
            this.listener = listener;
            session.addListener(this);
        }
    }

    @Override
    public void rejectSession() {
        f.a.a_2.a("Reject session invitation");

        // 603 is the SIP Decline status.
        session.rejectSession(603);
    }

    @Override
    public void cancelSession() {
        f.a.a_2.a("Cancel session");

        // Once the image has been transferred, cancelling does nothing.
        if (session.isImageTransfered()) {
            return;
        }

        session.abortSession(1);
    }

    @Override
    public void removeListener() {
        f.a.a_2.a("Remove an event listener");
        // Unregisters from the session before clearing, under the same lock that dispatch holds.
        synchronized (lock) {
            session.removeListener(this);
            listener = null;
        }
    }

    @Override
    public void handleContentTransfered(String filename) {
        synchronized (lock) {
            f.a.a_2.a("Image [%s] transferred in session {%s}", filename, session);

            // Events with no listener are logged and dropped, not queued.
            if (listener != null) {
                listener.onContentTransfered(filename);
            } else {
                f.a.a_2.a("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionAborted(int reason) {
        synchronized (lock) {
            f.a.a_2.a("Session aborted (reason " + reason + ")");

            if (listener != null) {
                listener.onSessionAborted(reason);
            } else {
                f.a.a_2.a("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionStarted() {
        synchronized (lock) {
            f.a.a_2.a("Session started");

            if (listener != null) {
                listener.onSessionStarted();
            } else {
                f.a.a_2.a("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionTerminatedByRemote() {
        synchronized (lock) {
            f.a.a_2.a("Session terminated by remote");

            if (listener != null) {
                listener.onSessionTerminatedByRemote();
            } else {
                f.a.a_2.a("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSharingError(ContentSharingError error) {
        synchronized (lock) {
            f.a.a_2.a("Sharing error %s", error.getErrorCode());

            if (listener != null) {
                listener.onSharingError(error.getErrorCode());
            } else {
                f.a.a_2.a("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSharingProgress(long currentSize, long totalSize) {
        // Sizes are passed through as the session reports them.
        synchronized (lock) {
            f.a.a_2.a("Sharing progress %s/%s", currentSize, totalSize);

            if (listener != null) {
                listener.onSharingProgress(currentSize, totalSize);
            } else {
                f.a.a_2.a("Not possible notify any listener.");
            }
        }
    }

    @Override
    public String toString() {
        return StringUtils.generateSessionDebugString(this, session.getSessionID());
    }
}
