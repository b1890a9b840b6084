/*
 * Base type for parsed SDP lines: each subclass reports its one-letter type through name() and
 * renders itself with toSdp, while the companion splits a raw "x=value" line. FieldFactory calls
 * isValid first and then getType and getValue on the same line.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.fields;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.List;

public abstract class Field {
    public static final Companion Companion = new Companion();
    /**
     * One word character, then "=", then at least one character, so "s=" with nothing after it
     * does not match.
     */
    private static final Regex REGEX = new Regex("(\\w)=(.+)");

    public Field() {}

    public abstract String name();

    public abstract String toSdp();

    public static String getType(String line) {
        return Companion.getType(line);
    }

    public static String getValue(String line) {
        return Companion.getValue(line);
    }

    public static final class Companion {
        private Companion() {}

        public final String getType(String line) {
            // find, unlike isValid, needs no full match; "m=audio 9 RTP/AVP 0" gives "m" here and
            // "audio 9 RTP/AVP 0" from getValue.
            MatchResult match = REGEX.find(line, 0);
            if (match != null) {
                List<String> groupValues = match.getGroupValues();
                if (groupValues != null) {
                    String str = groupValues.get(1);
                    if (str != null) {
                        return str;
                    }
                }
            }
            return "";
        }

        public final String getValue(String line) {
            MatchResult match = REGEX.find(line, 0);
            if (match != null) {
                List<String> groupValues = match.getGroupValues();
                if (groupValues != null) {
                    String str = groupValues.get(2);
                    if (str != null) {
                        return str;
                    }
                }
            }
            return "";
        }

        public final boolean isValid(String line) {
            // Full match, so a multi-letter type such as "ab=1" is rejected even though find alone
            // would match "b=1" inside it.
            return !StringsKt.isBlank(line) && REGEX.matches(line);
        }
    }
}
