/*
 * Runs as a task against the video share activity's incoming session and port booker, reading both
 * only when it runs. Any failure, including a null session or booker, is caught and logged at info
 * level with the caller's number, and the share stays unanswered.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import timber.log.Timber;

/**
 * Accepts the incoming video share offer with the booked RTP and RTCP ports.
 */
final class VideoShareAcceptTask implements Runnable {
    private final VideoShareActivity activity;

    VideoShareAcceptTask(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            com.meldalio.rcslib.core.api.richcall.VideoOfferSettings settings = new com.meldalio.rcslib.core.api.richcall.VideoOfferSettings(
                    activity.incomingPortBooker.getRtpPort(), activity.incomingPortBooker.getRtcpPort());
            activity.incomingShareSession.offerSession(settings);
        } catch (Exception e) {
            Timber.i(e, "Error accepting incoming video share from %1$s", activity.phoneNumber);
        }
    }
}
