/*
 * Marks an RTP extension header that can report its header id.
 */
package com.brasavik.rcs.core.ims.protocol.rtp;

public interface RtpExtensionHeader {
    int getHeaderId();
}
