package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the WebRTC native library (no registry serves a build of it that runs on the JVM): optional and mandatory constraints, as key/value pairs. */
public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();
}
