/*
 * Receives stream failure, RTCP-silence timeout and high playback delay events.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

public interface RtpStreamListener {
    void onError();

    void onTimeout();

    void onHighDelay();
}
