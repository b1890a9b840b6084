/*
 * Holds the H.264 format parameters of one payload: the profile-level-id text and the
 * packetization mode. parse reads the payload number from the first space-separated token and
 * pulls each parameter out by searching for its name, so the order of the parameters does not
 * matter. toSdp always writes both parameters in a fixed order, so payload 96 with level id 42e01f
 * and mode 1 gives "a=fmtp:96 profile-level-id=42e01f;packetization-mode=1".
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class FmtpH264 extends Fmtp {
    public static final FmtpH264.Companion Companion;
    public static final String NAME = "fmtp";
    private static final String PARAM_LEVEL_ID = "profile-level-id";
    private static final String PARAM_PACKETIZATION = "packetization-mode";
    private final String levelId;
    private final int packetizationMode;

    public final String getLevelId() {
        return this.levelId;
    }

    public final int getPacketizationMode() {
        return this.packetizationMode;
    }

    @Override
    public final String toSdp() {
        return "a=fmtp:" + this.getPayload() + " " + "profile-level-id" + '=' + this.levelId + ';' + "packetization-mode" + '=' + this.packetizationMode;
    }

    /**
     * Uses packetization mode 1 when none is given.
     */
    public FmtpH264(int payload, String levelId) {
        this(payload, levelId, 1);
    }

    public FmtpH264(int payload, String levelId, int packetizationMode) {
        super(payload);
        Intrinsics.checkParameterIsNotNull(levelId, "levelId");
        this.levelId = levelId;
        this.packetizationMode = packetizationMode;
    }

    // The packetization mode defaults to 1 when bit 4 of mask is set
    public FmtpH264(int payload, String levelId, int packetizationMode, int mask, DefaultConstructorMarker marker) {
        this(payload, levelId, (mask & 4) != 0 ? 1 : packetizationMode);
    }

    static {
        Companion = new FmtpH264.Companion((DefaultConstructorMarker)null);
    }

    public static boolean isValid(String value) {
        return Companion.isValid(value);
    }

    public static FmtpH264 parse(String value) {
        return Companion.parse(value);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final String extractProfileLevelId(String value) {
            // Takes the text after "profile-level-id=" up to the next semicolon or the end of the
            // value; an absent parameter gives an empty string.
            MatchResult match = (new Regex("(?<=profile-level-id=).*?(?=;|$)")).find((CharSequence)value, 0);
            String levelId;
            if (match != null) {
                levelId = match.getValue();
                if (levelId != null) {
                    return levelId;
                }
            }

            return "";
        }

        private final int extractPacketization(String value) {
            // Uses the same search for the mode. When the parameter is absent the result is 0, not
            // the constructor default of 1, and text that is not an integer makes parseInt throw.
            MatchResult match = (new Regex("(?<=packetization-mode=).*?(?=;|$)")).find((CharSequence)value, 0);
            String mode;
            return match != null && (mode = match.getValue()) != null ? Integer.parseInt(mode) : 0;
        }

        /**
         * Only checks, case-sensitively, that the parameter name appears somewhere in the value;
         * it does not check that parse will succeed.
         */
        public final boolean isValid(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            return StringsKt.contains((CharSequence)value, (CharSequence)"profile-level-id", false);
        }

        public final FmtpH264 parse(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            // A blank value fails with IllegalArgumentException before any parsing.
            if (!StringsKt.isBlank((CharSequence)value)) {
                // For " 96 profile-level-id=42e01f;packetization-mode=1" the trimmed first token
                // is "96"; a first token that is not an integer throws NumberFormatException.
                int id = Integer.parseInt(StringsKt.split((CharSequence)StringsKt.trim((CharSequence)value).toString(), new String[]{" "}, false, 0).get(0));
                return new FmtpH264(id, this.extractProfileLevelId(value), this.extractPacketization(value));
            } else {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
    }
}
