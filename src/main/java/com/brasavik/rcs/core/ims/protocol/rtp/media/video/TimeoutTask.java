/*
 * Posted by RtpStream as its RTCP timeout; when run, it logs and calls the stream's listener
 * onTimeout, or does nothing more if the listener is null.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

class TimeoutTask implements Runnable {
    final RtpStream rtpStream;

    TimeoutTask(RtpStream rtpStream) {
        this.rtpStream = rtpStream;
    }

    @Override
    public void run() {
        RtpStream.logger.info("Timeout detected! notifying listener. Listener: %s", rtpStream.rtpStreamListener);
        if (rtpStream.rtpStreamListener != null) {
            rtpStream.rtpStreamListener.onTimeout();
        }
    }
}
