/*
 * Hides the fragment's focus hint view when run, finding the view through the fragment's cached
 * view lookup.
 */
package com.meldalio.joyn.camera.ui.fragments;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.common.ui.widget.FocusHintView;

final class HideFocusHintRunnable implements Runnable {
    final CameraFragment owner;

    HideFocusHintRunnable(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void run() {
        ((FocusHintView) this.owner.findCachedView(ResourceIds.id.focusHintView)).hide();
    }
}
