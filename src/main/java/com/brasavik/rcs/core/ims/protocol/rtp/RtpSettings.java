/*
 * Process-wide holder for the RTP CNAME; a null value, which is the initial state, reads back as a
 * fixed default address.
 */
package com.brasavik.rcs.core.ims.protocol.rtp;

public final class RtpSettings {
    public static final RtpSettings INSTANCE = new RtpSettings();
    private static String CNAME = null;

    private RtpSettings() { }

    public final String getCNAME() {
        String str = CNAME;
        return str != null ? str : "anonymous@127.0.0.1";
    }

    public final void setCNAME(String str) {
        CNAME = str;
    }
}
