/*
 * Animates the camera buttons area back in when run, together with the panorama entry button when
 * panorama is supported, unless focus is locked.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.widget.LinearLayout;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.rcslib.ui.widget.TintImageView;
import com.meldalio.rcslib.utils.ViewUtils;

final class ShowButtonsRunnable implements Runnable {
    final CameraFragment owner;

    ShowButtonsRunnable(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void run() {
        // A locked focus skips both animations, leaving the buttons in whatever state they already
        // had.
        if (!CameraFragment.isFocusLocked(this.owner)) {
            ViewUtils.animateIn((LinearLayout) this.owner.findCachedView(ResourceIds.id.buttonsArea));
            if (CameraFragment.isPanoramaSupported(this.owner)) {
                ViewUtils.animateIn((TintImageView) this.owner.findCachedView(ResourceIds.id.enterPanoramaModeButton));
            }
        }
    }
}
