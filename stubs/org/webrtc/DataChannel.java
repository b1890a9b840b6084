package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Stand-in for the WebRTC native library (no registry serves a build of it that runs on the JVM): a data channel. This stand-in has no SCTP transport, so the peer connection never opens
 * one; a channel it holds stays closed and sends nothing.
 */
public class DataChannel {
    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    private final String label;
    private Observer observer;
    private State state = State.CLOSED;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        this.observer = null;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        return state == State.OPEN;
    }

    public void dispose() {
        state = State.CLOSED;
        observer = null;
    }
}
