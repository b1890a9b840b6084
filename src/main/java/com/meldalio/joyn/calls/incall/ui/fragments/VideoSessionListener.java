package com.meldalio.joyn.calls.incall.ui.fragments;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.meldalio.rcslib.core.api.richcall.VideoShareSessionListener;

/**
 * Start and initiation events only log. Abort, remote termination and sharing error each close the
 * overlay through the fragment's callback.
 */
final class VideoSessionListener implements VideoShareSessionListener {

    final VideoShareAcceptFragment fragment;

    VideoSessionListener(VideoShareAcceptFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onSessionStarted() {
        f.a.a_2.b("Handle incoming event SessionStarted");
    }

    @Override
    public final void onSessionInitiated(SessionInfo sessionInfo) {
        f.a.a_2.b("Handle incoming event SessionPrepare");
    }

    @Override
    public final void onSessionAborted(int reason) {
        f.a.a_2.b("Handle incoming event SessionAborted. Reason: %s", reason);
        fragment.callback.onOverlayClosed();
    }

    @Override
    public final void onSessionTerminatedByRemote() {
        f.a.a_2.b("Handle incoming event SessionTerminatedByRemote");
        fragment.callback.onOverlayClosed();
    }

    @Override
    public final void onSharingError(int code) {
        f.a.a_2.b("Handle incoming event SharingError");
        fragment.callback.onOverlayClosed();
    }

}
