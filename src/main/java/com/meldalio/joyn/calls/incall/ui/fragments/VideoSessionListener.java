/*
 * Listens to an incoming video share session for VideoShareAcceptFragment. Start and initiation
 * events are only logged, while an abort, remote termination or sharing error closes the overlay
 * through the fragment's callback.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import timber.log.Timber;

/**
 * Shares its simple name with the interface it implements, so the interface is written with its
 * fully qualified name.
 */
final class VideoSessionListener implements com.meldalio.rcslib.core.api.richcall.VideoSessionListener {

    final VideoShareAcceptFragment fragment;

    VideoSessionListener(VideoShareAcceptFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onSessionStarted() {
        Timber.d("Handle incoming event SessionStarted");
    }

    @Override
    public final void onSessionInitiated(SessionInfo sessionInfo) {
        Timber.d("Handle incoming event SessionPrepare");
    }

    @Override
    public final void onSessionAborted(int reason) {
        Timber.d("Handle incoming event SessionAborted. Reason: %s", reason);
        // Reason and error codes are logged or ignored, and every terminal event closes the
        // overlay the same way.
        fragment.callback.onOverlayClosed();
    }

    @Override
    public final void onSessionTerminatedByRemote() {
        Timber.d("Handle incoming event SessionTerminatedByRemote");
        fragment.callback.onOverlayClosed();
    }

    @Override
    public final void onSharingError(int code) {
        Timber.d("Handle incoming event SharingError");
        fragment.callback.onOverlayClosed();
    }

}
