/*
 * Colors the focus hint green-style success or error-style depending on the flag, then schedules
 * the fragment's focus reset task to run one second later.
 */
package com.meldalio.joyn.camera.ui.fragments;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.common.ui.widget.FocusHintView;

final class FocusHintRunnable implements Runnable {
    final boolean showHint;
    final CameraFragment owner;

    FocusHintRunnable(CameraFragment cameraFragment, boolean showHint) {
        this.owner = cameraFragment;
        this.showHint = showHint;
    }

    @Override
    public final void run() {
        if (this.showHint) {
            ((FocusHintView) this.owner.findCachedView(ResourceIds.id.focusHintView)).setSuccessColors();
        } else {
            ((FocusHintView) this.owner.findCachedView(ResourceIds.id.focusHintView)).setErrorColors();
        }
        // Removing the pending reset before posting it again restarts the 1000 ms delay. Repeated
        // focus results therefore keep only one reset queued, and it runs a second after the
        // latest result.
        CameraFragment.getHandler(this.owner).removeCallbacks(CameraFragment.getFocusResetTask(this.owner));
        CameraFragment.getHandler(this.owner).postDelayed(CameraFragment.getFocusResetTask(this.owner), 1000);
    }
}
