package com.meldalio.joyn.calls.incall.ui.fragments;

/**
 * Host of the in-call overlay fragments: an overlay tells it when it is done, so the host slides
 * the overlay out and shows the call again.
 */
public interface CallOverlayListener {

    /**
     * The call the overlay belongs to has ended.
     */
    void onCallEnded();

    /**
     * The overlay was closed by the user or by its session.
     */
    void onOverlayClosed();
}
