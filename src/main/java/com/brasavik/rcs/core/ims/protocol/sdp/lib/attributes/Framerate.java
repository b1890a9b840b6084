/*
 * Represents the frame-rate attribute as a float, read leniently from text and written back with
 * at most three decimals.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Framerate extends Attribute {
    public static final Framerate.Companion Companion;
    public static final String NAME = "framerate";
    /**
     * Frames per second as parsed; 0 also results from text that could not be parsed.
     */
    private final float framerate;

    public final float getFramerate() {
        return this.framerate;
    }

    @Override
    public final String toSdp() {
        // Rounds to at most three decimals and drops trailing zeros. For example, 30.0 gives "30",
        // 29.97 gives "29.97" and 12.34567 gives "12.346". The decimal separator is always a
        // period, whatever the default locale.
        return "a=framerate:" + (new DecimalFormat("###.###", DecimalFormatSymbols.getInstance(Locale.ROOT))).format(Float.valueOf(this.framerate));
    }

    public Framerate(float framerate) {
        super();
        this.framerate = framerate;
    }

    static {
        Companion = new Framerate.Companion((DefaultConstructorMarker)null);
    }

    public static Framerate parse(String value) {
        return Companion.parse(value);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Any text Float.parseFloat rejects, such as "abc" or an empty string, gives a frame rate
         * of 0 rather than an exception, so a bad value and an explicit 0 produce the same object.
         */
        public final Framerate parse(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            try {
                return new Framerate(Float.parseFloat(value));
            } catch (Exception e) {
                return new Framerate(0.0F);
            }
        }
    }
}
