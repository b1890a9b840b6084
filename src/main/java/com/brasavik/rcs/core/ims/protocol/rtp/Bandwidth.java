package com.brasavik.rcs.core.ims.protocol.rtp;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds SDP bandwidth values: AS in kbps, RR and RS in bits per second.
 */
public final class Bandwidth {
    private final int asValue;
    private int rrValue;
    private int rsValue;

    public static final Companion Companion = new Companion(null);

    public Bandwidth(int asValue, int rrValue, int rsValue) {
        this.asValue = asValue;
        this.rrValue = rrValue;
        this.rsValue = rsValue;
    }

    public final int getAsValue() {
        return asValue;
    }

    public final int getRrValue() {
        return rrValue;
    }

    public final int getRsValue() {
        return rsValue;
    }

    public final void setRrValue(int v) {
        rrValue = v;
    }

    public final void setRsValue(int v) {
        rsValue = v;
    }

    public static final class Companion {
        private Companion() {
        }

        public /*synthetic*/ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * RR is 3.75% and RS is 1.25% of the session rate. For example, 500 kbps gives AS 500, RR
         * 18750 and RS 6250.
         */
        public final Bandwidth create(int kbps) {
            float bps = kbps * 1000;
            return new Bandwidth(kbps, (int) (bps * (float) 0.0375), (int) (bps * (float) 0.0125));
        }
    }
}
