package com.meldalio.joyn.calls.incall.ui.overlay;

final class ShowMenuRunnable implements Runnable {

    final InCallOverlay overlay;

    ShowMenuRunnable(InCallOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        // The mode switches before the reveal. overlayMenu takes precedence over preCallMenu, and
        // with neither set nothing is revealed.
        overlay.setMode(InCallOverlay.Mode.PRE_CALL);

        // Reveal the menu if the new mode menu is set, or fallback to default
        if (overlay.overlayMenu != null) {
            overlay.showMenu(overlay.overlayMenu);
        } else if (overlay.preCallMenu != null) {
            overlay.showMenu(overlay.preCallMenu);
        }
    }

}
