package org.webrtc;

import java.util.List;

/** Stand-in for the WebRTC native library (no registry serves a build of it that runs on the JVM): makes peer connections. */
public class PeerConnectionFactory {
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo,
            boolean videoHwAcceleration) {
        return true;
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints,
            PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public void dispose() {
    }
}
