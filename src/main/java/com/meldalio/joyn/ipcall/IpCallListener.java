package com.meldalio.joyn.ipcall;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;

/**
 * Events of the IP call that {@link IpCallSession} holds, handed to the call screen.
 */
public interface IpCallListener {
    /** The session was created; its id identifies the call from now on. */
    void onSessionIdReceived(String sessionId);

    void onCallStarted();

    /** Both streams are negotiated, with their local ports set. */
    void onStreamsReady(SessionInfo audioInfo, SessionInfo videoInfo);

    /** Video was added to a running call; its local ports are set. */
    void onVideoAdded(SessionInfo videoInfo);

    void onCallError(int errorCode);

    void onCallCanceled();

    void onCallTerminated();

    void onRemoteVideoRequested();

    void onRemoteVideoAdded();

    void onRemoteVideoRemoved();

    /** Our request to add video was accepted by the other party. */
    void onVideoAccepted();

    /** Our request to add video was turned down or aborted. */
    void onVideoRejected();
}
