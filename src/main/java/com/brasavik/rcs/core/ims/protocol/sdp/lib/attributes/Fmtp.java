/*
 * Base for format-parameter attributes; the payload number links each one to the format with the
 * same RtpMap payload.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes;

public abstract class Fmtp extends Attribute {
    private final int payload;

    public final int getPayload() {
        return this.payload;
    }

    public Fmtp(int payload) {
        super();
        this.payload = payload;
    }
}
