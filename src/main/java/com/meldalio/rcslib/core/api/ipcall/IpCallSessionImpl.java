/*
 * Adapts one IPCallStreamingSession to the CallSession API. Commands (accept, reject, cancel) are
 * passed straight to the session, while the session's events come back through this object, which
 * registers itself as the session's streaming listener and forwards each event to a single
 * SessionListener. addEventListener must be called for any event to arrive; removeEventListener
 * unsubscribes and drops the listener. Every listener change and every event dispatch holds the
 * same lock, so a listener is never replaced or cleared halfway through a notification; events
 * arriving with no listener are logged and dropped.
 */
package com.meldalio.rcslib.core.api.ipcall;

import timber.log.Timber;
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.ipcall.IIPCallOfferSettings;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallError;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallStreamingSession;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallStreamingSessionListener;
import com.brasavik.rcs.utils.StringUtils;

final class IpCallSessionImpl implements IPCallStreamingSessionListener, CallSession {
    /**
     * IPCall session
     */
    private IPCallStreamingSession session;

    /**
     * IP call events listener
     */
    private SessionListener listener;

    /**
     * Lock used for synchronisation
     */
    private final Object lock = new Object();

    /**
     * Constructor
     *
     * @param session IP call session
     */
    public IpCallSessionImpl(IPCallStreamingSession session) {
        // Stored without a null check; every method dereferences it, so a null session fails on
        // the first call.
        this.session = session;
    }

    /**
     * Returns the session ID
     *
     * @return Session ID
     */
    public String getSessionId() {
        // Read from the session on each call rather than cached.
        return session.getSessionID();
    }

    /**
     * Accept session invitation
     *
     * @param audioOfferSettings Audio offer settings
     * @param videoOfferSettings Video offer settings
     */
    public void accept(IIPCallOfferSettings audioOfferSettings, IIPCallOfferSettings videoOfferSettings) {
        Timber.d("Accept session invitation");
        // Settings are stored on the session before acceptSession so the accepted session is set
        // up with them.
        session.setAudioOfferSettings(audioOfferSettings);
        session.setVideoOfferSettings(videoOfferSettings);
        // Null video settings also clear the video content, so the invitation is accepted as audio
        // only; audio settings are not checked for null.
        if (videoOfferSettings == null) {
            session.setVideoContent(null);
        }
        session.acceptSession();
    }

    /**
     * Add a listener on IP call events
     */
    public void addEventListener(SessionListener listener) {
        Timber.d("Add an event listener");
        synchronized (lock) {
            // Single listener slot: a second call replaces the stored listener rather than adding
            // another.
            this.listener = listener;
            session.addListener(this);
        }
    }

    /**
     * Reject session invitation
     */
    public void reject() {
        Timber.d("Reject session invitation");
        // Rejects with a fixed status code passed to the session.
        session.rejectSession(603);
    }

    /**
     * Cancel the session
     */
    public void cancel() {
        Timber.d("Cancel session");
        // Aborts with the user-termination reason whatever state the session is in.
        session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
    }

    /**
     * Remove a listener on IP call events
     */
    public void removeEventListener() {
        Timber.d("Remove an event listener");
        // Unsubscribing and clearing under the lock means a callback already running finishes with
        // the old listener, and later callbacks see null.
        synchronized (lock) {
            session.removeListener(this);
            listener = null;
        }
    }

    /**
     * Only the fact of the invitation is forwarded; the remote SDP, width and height are not
     * passed on.
     */
    @Override
    public void handleAddVideo(String remoteSdp, int width, int height) {
        synchronized (lock) {
            Timber.d("Add video invitation");
            if (listener != null) {
                listener.onAddVideoInvitation();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /**
     * The reason is logged but not passed on; among the aborted events only
     * handleRemoveVideoAborted forwards its reason.
     */
    @Override
    public void handleAddVideoAborted(int reason) {
        synchronized (lock) {
            Timber.d("Add video aborted (reason " + reason + ")");
            if (listener != null) {
                listener.onAddVideoAborted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleAddVideoSessionPrepare(SessionInfo sessionInfo) {
        synchronized (lock) {
            Timber.d("Add Video prepare");
            if (listener != null) {
                listener.onAddVideoPrepared(sessionInfo);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /**
     * error must be non-null, since getErrorCode is called for the log line before the listener
     * check; only the error code reaches the listener.
     */
    @Override
    public void handleCallError(IPCallError error) {
        synchronized (lock) {
            Timber.d("Session error: %s", error.getErrorCode());
            if (listener != null) {
                listener.onSessionError(error.getErrorCode());
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /**
     * Hold and resume each map onto three listener events: invitation, aborted and accepted.
     */
    @Override
    public void handleCallHold() {
        synchronized (lock) {
            Timber.d("Call Hold invitation");
            if (listener != null) {
                listener.onCallHoldInvitation();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleCallHoldAborted(int reason) {
        synchronized (lock) {
            Timber.d("Call Hold aborted (reason " + reason + ")");
            if (listener != null) {
                listener.onCallHoldAborted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleCallHoldAccepted() {
        synchronized (lock) {
            Timber.d("Call Hold accepted");
            if (listener != null) {
                listener.onCallHoldAccepted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleCallResume() {
        synchronized (lock) {
            Timber.d("Call Resume invitation");
            if (listener != null) {
                listener.onCallResumeInvitation();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleCallResumeAborted(int reason) {
        synchronized (lock) {
            Timber.d("Call Resume aborted (reason " + reason + ")");
            if (listener != null) {
                listener.onCallResumeAborted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleCallResumeAccepted() {
        synchronized (lock) {
            Timber.d("Call Resume accepted");
            if (listener != null) {
                listener.onCallResumeAccepted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /**
     * A video stream added by this side maps to onOutgoingVideoAccepted, while
     * handleVideoAddedByRemote maps to onIncomingVideoAccepted.
     */
    @Override
    public void handleOwnVideoAddedAccepted() {
        synchronized (lock) {
            Timber.d("Add video outgoing accepted");
            if (listener != null) {
                listener.onOutgoingVideoAccepted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleRemoveVideo() {
        synchronized (lock) {
            Timber.d("Remove video invitation");
            if (listener != null) {
                listener.onRemoveVideoInvitation();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /**
     * Unlike the other aborted events, the reason is passed through to the listener.
     */
    @Override
    public void handleRemoveVideoAborted(int reason) {
        synchronized (lock) {
            Timber.d("Remove video aborted (reason " + reason + ")");
            if (listener != null) {
                listener.onRemoveVideoAborted(reason);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleRemoveVideoAccepted() {
        synchronized (lock) {
            Timber.d("Remove video accepted");
            if (listener != null) {
                listener.onRemoveVideoAccepted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleRinging() {
        synchronized (lock) {
            Timber.d("Ringing received");
            if (listener != null) {
                listener.onRinging();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionAborted(int reason) {
        synchronized (lock) {
            Timber.d("Session aborted (reason " + reason + ")");
            if (listener != null) {
                // A reason of 2 is reported as onSessionCanceled, the same event as
                // handleSessionCanceledByRemote; any other value, for example 1, becomes
                // onSessionAborted.
                if (reason == 2) {
                    listener.onSessionCanceled();
                } else {
                    listener.onSessionAborted();
                }
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionCanceledByRemote() {
        synchronized (lock) {
            Timber.d("Session canceled by remote");
            if (listener != null) {
                listener.onSessionCanceled();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionEarlyMedia(SessionInfo sessionInfo) {
        synchronized (lock) {
            Timber.d("Session early media");
            if (listener != null) {
                listener.onSessionEarlyMedia(sessionInfo);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionPrepare(SessionInfo audioSessionInfo, SessionInfo videoSessionInfo) {
        synchronized (lock) {
            Timber.d("Session prepare");
            if (listener != null) {
                listener.onSessionPrepared(audioSessionInfo, videoSessionInfo);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionStarted() {
        synchronized (lock) {
            Timber.d("Session started");
            if (listener != null) {
                listener.onSessionStarted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleSessionTerminatedByRemote() {
        synchronized (lock) {
            Timber.d("Session terminated by remote");
            if (listener != null) {
                listener.onSessionTerminatedByRemote();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public void handleVideoAddedByRemote() {
        synchronized (lock) {
            Timber.d("Add video incoming accepted");
            if (listener != null) {
                listener.onIncomingVideoAccepted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /**
     * The new dimensions are only logged; onVideoResized carries no size, so the listener must
     * read it elsewhere.
     */
    @Override
    public void handleVideoResized(int width, int height) {
        synchronized (lock) {
            Timber.d("Video resized to " + width + "x" + height);
            if (listener != null) {
                listener.onVideoResized();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public String toString() {
        // The debug string is built from this object and the current session ID.
        return StringUtils.generateSessionDebugString(this,
                session.getSessionID());
    }
    
}
