/*
 * Holds the numeric version from a "v=" line. The companion parses it leniently, and toSdp writes
 * it back as "v=" plus the number.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.fields;

public final class Version extends Field {
    public static final String TYPE = "v";
    public static final Companion Companion = new Companion();
    private final int version;

    public Version(int version) {
        this.version = version;
    }

    public final int getVersion() {
        return this.version;
    }

    @Override
    public final String name() {
        return "v";
    }

    @Override
    public final String toSdp() {
        return "v=" + this.version;
    }

    public static final class Companion {
        private Companion() {}

        // Falls back to version 0 when the value is not a number
        public final Version parse(String value) {
            // Catches every exception, so "x", "" or a value beyond the int range all give 0, the
            // same result as "v=0".
            try {
                return new Version(Integer.parseInt(value));
            } catch (Exception e) {
                return new Version(0);
            }
        }
    }
}
