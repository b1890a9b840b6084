package com.meldalio.rcslib.core.api.ipcall;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;

/**
 * Events of an IP call session, as the call session forwards them from the core's streaming
 * session.
 */
public interface SessionListener {

    /** The remote side asks to add video to the call. */
    void onAddVideoInvitation();

    void onAddVideoAborted();

    /** The video stream being added is negotiated; the local ports are still to be set. */
    void onAddVideoPrepared(SessionInfo videoInfo);

    /** Our request to add video was accepted by the remote side. */
    void onOutgoingVideoAccepted();

    /** The remote side's request to add video was accepted. */
    void onIncomingVideoAccepted();

    /** The remote side asks to remove video from the call. */
    void onRemoveVideoInvitation();

    void onRemoveVideoAborted(int reason);

    void onRemoveVideoAccepted();

    void onCallHoldInvitation();

    void onCallHoldAborted();

    void onCallHoldAccepted();

    void onCallResumeInvitation();

    void onCallResumeAborted();

    void onCallResumeAccepted();

    /** The remote side is ringing. */
    void onRinging();

    /** The streams are negotiated; the local ports are still to be set. */
    void onSessionPrepared(SessionInfo audioInfo, SessionInfo videoInfo);

    void onSessionEarlyMedia(SessionInfo earlyMediaInfo);

    void onSessionStarted();

    void onSessionCanceled();

    void onSessionAborted();

    void onSessionTerminatedByRemote();

    void onSessionError(int errorCode);

    void onVideoResized();
}
