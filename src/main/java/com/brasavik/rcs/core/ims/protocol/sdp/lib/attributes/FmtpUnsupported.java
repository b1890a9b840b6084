package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import java.util.List;

/**
 * Keeps the fmtp parameters as raw text so they can be written back unchanged.
 */
public final class FmtpUnsupported extends Fmtp {
    public static final FmtpUnsupported.Companion Companion;
    private static final Regex REGEX;
    private final String value;

    public final String getValue() {
        return this.value;
    }

    @Override
    public final String toSdp() {
        return "a=fmtp:" + this.getPayload() + ' ' + this.value;
    }

    public FmtpUnsupported(int payload, String value) {
        super(payload);
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.value = value;
    }

    static {
        Companion = new FmtpUnsupported.Companion((DefaultConstructorMarker)null);
        REGEX = new Regex("(\\d+) (.*)");
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Example: "97 mode=1" gives payload 97 and value "mode=1". Text that does not match gives
         * payload 0 and an empty value. With payload 0, MediaDescription attaches the fmtp only to
         * a format with rtpmap payload 0.
         */
        public final FmtpUnsupported parse(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            CharSequence sequence = (CharSequence)value;
            MatchResult match = FmtpUnsupported.REGEX.find(sequence, 0);
            List<String> groups;
            String payloadText;
            int payload;
            if (match != null && (groups = match.getGroupValues()) != null && (payloadText = groups.get(1)) != null) {
                payload = Integer.parseInt(payloadText);
            } else {
                payload = 0;
            }

            MatchResult valueMatch = FmtpUnsupported.REGEX.find(sequence, 0);
            List<String> valueGroups;
            String parameters;
            if (valueMatch == null || (valueGroups = valueMatch.getGroupValues()) == null || (parameters = valueGroups.get(2)) == null) {
                parameters = "";
            }

            return new FmtpUnsupported(payload, parameters);
        }
    }
}
