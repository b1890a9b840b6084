/*
 * Overlay listener for the default-dialer presenter whose open and close callbacks do nothing,
 * unlike the regular presenter's listener, which launches the call commander.
 */
package com.meldalio.joyn.calls.incall.ui;

import com.meldalio.joyn.calls.incall.ui.overlay.InCallOverlay;

final class DefaultAppOverlayListener implements InCallOverlay.OverlayListener {

    final CallPresenterDefaultApp presenter;

    DefaultAppOverlayListener(CallPresenterDefaultApp presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onOpen() {
        // None.
    }

    @Override
    public void onClose() {
        // None.
    }

}
