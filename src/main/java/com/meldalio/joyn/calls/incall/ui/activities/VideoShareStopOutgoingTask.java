package com.meldalio.joyn.calls.incall.ui.activities;

final class VideoShareStopOutgoingTask implements Runnable {
    private final VideoShareActivity activity;

    VideoShareStopOutgoingTask(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The controller and stream are closed before the session stops, and each step is skipped
        // when null.
        if (activity.videoCallController != null) {
            activity.videoCallController.stop();
        }
        if (activity.outgoingVideoSession != null) {
            activity.outgoingVideoSession.closeStream();
        }
        if (activity.outgoingSession != null) {
            try {
                f.a.a_2.a("Stop outgoing session.", new Object[0]);
                // If stop() throws, release() is skipped; onOutgoingSessionStopped still runs, but
                // only when a session existed.
                activity.outgoingSession.stop();
                activity.outgoingSession.release();
            } catch (Exception e) {
                f.a.a_2.c(e, "Error stopping outgoing video share session with %1$s",
                        activity.phoneNumber);
            }
            activity.onOutgoingSessionStopped();
        }
    }
}
