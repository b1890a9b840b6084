/*
 * Models the extension-map attribute for the video-orientation header extension, holding only its
 * numeric header id. isValid accepts a value only when the whole string is the id, a single space
 * and the fixed URI. parse searches within the string instead, so it can read an id from text that
 * isValid rejects, and it returns an instance with id -1 when nothing matches. toSdp rebuilds the
 * line, so id 3 gives "a=extmap:3 urn:3gpp:video-orientation".
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import java.util.List;

public final class ExtMapVideoOrientation extends Attribute {
    public static final ExtMapVideoOrientation.Companion Companion;
    /**
     * Marks an instance built from a value with no recognizable id.
     */
    private static final int INVALID_ID = -1;
    public static final String NAME = "extmap";
    private static final String URI = "urn:3gpp:video-orientation";
    private static final Regex REGEX;
    private final int headerId;

    public final int getHeaderId() {
        return this.headerId;
    }

    @Override
    public final String toSdp() {
        return "a=extmap:" + this.headerId + " " + "urn:3gpp:video-orientation";
    }

    public ExtMapVideoOrientation(int headerId) {
        super();
        this.headerId = headerId;
    }

    static {
        Companion = new ExtMapVideoOrientation.Companion((DefaultConstructorMarker)null);
        REGEX = new Regex("(\\d+) urn:3gpp:video-orientation");
    }

    public static boolean isValid(String value) {
        return Companion.isValid(value);
    }

    public static ExtMapVideoOrientation parse(String value) {
        return Companion.parse(value);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isValid(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            return ExtMapVideoOrientation.REGEX.matches((CharSequence)value);
        }

        public final ExtMapVideoOrientation parse(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            MatchResult match = ExtMapVideoOrientation.REGEX.find((CharSequence)value, 0);
            List<String> groups;
            String id;
            // The digit group parses unless it is longer than int allows, in which case parseInt
            // throws NumberFormatException.
            if (match != null && (groups = match.getGroupValues()) != null && (id = groups.get(1)) != null) {
                return new ExtMapVideoOrientation(Integer.parseInt(id));
            }

            return new ExtMapVideoOrientation(INVALID_ID);
        }
    }
}
