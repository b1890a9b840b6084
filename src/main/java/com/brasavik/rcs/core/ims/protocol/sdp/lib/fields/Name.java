/*
 * Holds the SDP session name from an "s=" line as free text and writes it back with toSdp;
 * FieldFactory builds it directly, so the companion has no parser.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.fields;

import kotlin.text.StringsKt;

public final class Name extends Field {
    public static final String TYPE = "s";
    public static final Companion Companion = new Companion();
    private final String name;

    public Name(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final String name() {
        return "s";
    }

    /**
     * Writing a space keeps the output matching Field's pattern, which needs at least one
     * character after "=".
     */
    @Override
    public final String toSdp() {
        // A blank session name is written as a single space
        return new StringBuilder("s=").append(StringsKt.isBlank(this.name) ? " " : this.name).toString();
    }

    public static final class Companion {
        private Companion() {}
    }
}
