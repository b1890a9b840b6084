/*
 * Maps image share session events onto the accept fragment's resultCode and closes its overlay for
 * the events that end the session. Remote termination and a declined invitation yield 95, while
 * other sharing errors and aborts yield 94. Termination and abort then call the fragment
 * callback's onOverlayClosed, but a sharing error only records the code. Progress, transfer and
 * start events are only logged.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.meldalio.rcslib.core.api.richcall.ImageSessionListener;
import timber.log.Timber;

final class ContentShareSessionListener implements ImageSessionListener {

    final ImageShareAcceptFragment fragment;

    ContentShareSessionListener(ImageShareAcceptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSessionTerminatedByRemote() {
        Timber.d("Handle incoming event SessionTerminatedByRemote");

        // resultCode is set before onOverlayClosed, so the code is already in place when the
        // callback runs.
        fragment.resultCode = 95;
        fragment.callback.onOverlayClosed();
    }

    @Override
    public void onSharingProgress(long currentByteTransferred, long totalBytesToTransfer) {
        Timber.d("Handle incoming event SharingProgress");
    }

    @Override
    public void onSharingError(int errorCode) {
        Timber.d("Handle incoming event SharingError");

        // A declined invitation is treated the same as remote termination (95), and every other
        // error code becomes 94. This method does not close the overlay.
        fragment.resultCode = errorCode == ContentSharingError.SESSION_INITIATION_DECLINED
                ? 95
                : 94;
    }

    @Override
    public void onContentTransfered(String contentUri) {
        Timber.d("Handle incoming event ImageTransfered");
    }

    @Override
    public void onSessionStarted() {
        Timber.d("Handle incoming event SessionStarted");
    }

    @Override
    public void onSessionAborted(int reason) {
        Timber.d("Handle incoming event SessionAborted. Reason: %s", reason);

        fragment.resultCode = 94;

        fragment.callback.onOverlayClosed();
    }
}
