/*
 * Base of all SDP attribute types, each of which renders itself with toSdp, plus static helpers
 * that split a raw attribute line into name and value around the first colon. For example,
 * "rtpmap:96 H264/90000" gives name "rtpmap" and value "96 H264/90000", while "sendrecv" gives
 * name "" and value "sendrecv".
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import java.util.List;

public abstract class Attribute {
    public static final Attribute.Companion Companion = new Attribute.Companion((DefaultConstructorMarker)null);
    /**
     * The name is the shortest run of non-space characters ending at a colon; the value is
     * everything after that colon up to the line end.
     */
    private static final Regex REGEX = new Regex("(\\S+?):(.+)");

    public abstract String toSdp();

    public static String getName(String line) {
        return Companion.getName(line);
    }

    public static String getValue(String line) {
        return Companion.getValue(line);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Searches anywhere in the line, so a match may start after the first character; returns
         * an empty string when no colon follows a non-space run.
         */
        public final String getName(String line) {
            Intrinsics.checkParameterIsNotNull(line, "line");
            MatchResult match = Attribute.REGEX.find((CharSequence)line, 0);
            if (match != null) {
                List<String> groups = match.getGroupValues();
                if (groups != null) {
                    String name = groups.get(1);
                    if (name != null) {
                        return name;
                    }
                }
            }
            return "";
        }

        /**
         * Unlike getName, requires the whole line to match, so a line such as "a b:c" yields
         * itself here even though getName finds "b".
         */
        public final String getValue(String line) {
            Intrinsics.checkParameterIsNotNull(line, "line");
            Regex regex = Attribute.REGEX;
            CharSequence sequence = (CharSequence)line;
            // A line without a "name:" part is its own value
            if (!regex.matches(sequence)) {
                return line;
            }
            MatchResult match = Attribute.REGEX.find(sequence, 0);
            if (match != null) {
                List<String> groups = match.getGroupValues();
                if (groups != null) {
                    String value = groups.get(2);
                    if (value != null) {
                        return value;
                    }
                }
            }
            return "";
        }
    }
}
