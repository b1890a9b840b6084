/*
 * Watches an RTCP session for silence: each reception report cancels and re-arms a 15-second timer
 * on the main looper, and if it fires first, TimeoutTask tells the RtpStreamListener onTimeout.
 * The timer is first armed by the first report, not by construction. closeStream cancels any
 * pending run, and feedback messages are ignored.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import android.os.Handler;
import android.os.Looper;

import com.brasavik.rcs.utils.logger.Logger;

import local.rtp.packet.FeedbackMessage;
import local.rtp.packet.ReceptionReport;
import local.rtp.session.RtcpListener;
import local.rtp.session.RtcpSession;

public abstract class RtpStream implements RtcpListener {
    static final Logger logger = Logger.getLogger(RtpStream.class.getName());

    private static final int CONTROL_PACKET_TIMEOUT = 15000;
    private final Handler handler;
    private final Runnable timeoutRunnable = new TimeoutTask(this);

    protected RtpStreamListener rtpStreamListener;

    public RtpStream(RtpStreamListener rtpStreamListener) {
        this.rtpStreamListener = rtpStreamListener;
        // Bound to the main looper, so the timeout callback runs on the UI thread whatever thread
        // delivers RTCP reports.
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void resetTimeoutTimer() {
        stopTimeoutTimer();
        handler.postDelayed(timeoutRunnable, CONTROL_PACKET_TIMEOUT);
    }

    private void stopTimeoutTimer() {
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void receptionReportReceived(RtcpSession s, ReceptionReport report) {
        resetTimeoutTimer();
    }

    @Override
    public void feedbackMessageReceived(RtcpSession session, FeedbackMessage message) {

    }

    public void closeStream() {
        stopTimeoutTimer();
    }

}
