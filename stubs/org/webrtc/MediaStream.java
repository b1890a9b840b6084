package org.webrtc;

/** Stand-in for the WebRTC native library (no registry serves a build of it that runs on the JVM): a remote media stream; this stand-in carries no media, so none is ever added. */
public class MediaStream {
    private final String label;

    MediaStream(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "[" + label + "]";
    }
}
