/*
 * Follows the offer/answer state machine, but every SdpObserver and Observer callback runs
 * synchronously on the caller's thread, inside the call that causes it, whereas the library
 * delivers them later on its own signaling thread.
 */
package org.webrtc;

/**
 * Stand-in for the WebRTC native library (no registry serves a build of it that runs on the JVM): one peer connection. It runs the offer/answer exchange, but having no ICE, DTLS or SCTP of
 * its own it answers every media line of an offer as rejected (port 0, RFC 3264 section 6),
 * gathers no candidates and reports the connection as failed once its answer is set, so callers
 * fall back to their other transport.
 */
public class PeerConnection {
    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    private final Observer observer;
    private SessionDescription remoteDescription;
    private SessionDescription localDescription;
    private SignalingState signalingState = SignalingState.STABLE;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        if (signalingState == SignalingState.CLOSED) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        remoteDescription = description;
        setSignalingState(description.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            sdpObserver.onCreateFailure("no remote offer to answer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                rejectingAnswer(remoteDescription.description)));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        if (signalingState == SignalingState.CLOSED) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        localDescription = description;
        setSignalingState(description.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        if (description.type == SessionDescription.Type.ANSWER) {
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            observer.onIceConnectionChange(IceConnectionState.FAILED);
        }
    }

    /** Every media line of the answer is rejected, so no candidate can be used. */
    public boolean addIceCandidate(IceCandidate candidate) {
        return false;
    }

    public void close() {
        setSignalingState(SignalingState.CLOSED);
    }

    public void dispose() {
        close();
    }

    private void setSignalingState(SignalingState state) {
        if (state != signalingState) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private static String rejectingAnswer(String offer) {
        StringBuilder answer = new StringBuilder("v=0\r\no=- ")
                .append(System.currentTimeMillis()).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] f = line.substring(2).split(" ");
                answer.append("m=").append(f[0]).append(" 0");
                for (int i = 2; i < f.length; i++) {
                    answer.append(' ').append(f[i]);
                }
                answer.append("\r\nc=IN IP4 0.0.0.0\r\n");
            } else if (line.startsWith("a=mid:")) {
                answer.append(line).append("\r\n");
            }
        }
        return answer.toString();
    }
}
