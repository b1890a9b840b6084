package org.webrtc;

/** Stand-in for the WebRTC native library (no registry serves a build of it that runs on the JVM): the callbacks of one offer/answer step. */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
