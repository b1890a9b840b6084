/*
 * Rejects the image share session held by the fragment, off the UI thread; any failure, including
 * a missing session, is only logged.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import timber.log.Timber;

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
            Timber.i(e, "Fail to reject the image share");
        }
    }
}
