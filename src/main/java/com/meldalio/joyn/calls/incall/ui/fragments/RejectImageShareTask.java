package com.meldalio.joyn.calls.incall.ui.fragments;

/**
 * Rejects the image share on a background thread. Any failure, including an unset sharingSession,
 * is caught and only logged.
 */
final class RejectImageShareTask implements Runnable {
    final ImageShareAcceptFragment fragment;

    RejectImageShareTask(ImageShareAcceptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            // Reject the session
            fragment.sharingSession.rejectSession();
        } catch (Exception e) {
            f.a.a_2.c(e, "Fail to reject the image share");
        }
    }
}
