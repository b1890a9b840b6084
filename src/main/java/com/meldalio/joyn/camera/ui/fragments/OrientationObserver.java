/*
 * Reacts to orientation values from OrientationViewModel. Portrait calls a static CameraFragment
 * hook that takes no fragment, and landscape resets this fragment's enhancements menu.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.arch.lifecycle.Observer;

import com.meldalio.joyn.camera.ui.models.OrientationViewModel;

final class OrientationObserver implements Observer<OrientationViewModel.Orientation> {
    final CameraFragment owner;

    OrientationObserver(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onChanged(OrientationViewModel.Orientation orientationEvent) {
        // Null is filtered out before the switch, because switching on a null enum throws
        // NullPointerException.
        if (orientationEvent == null) {
            return;
        }
        switch (orientationEvent) {
            case Portrait:
                CameraFragment.onPortraitOrientation();
                return;
            case Landscape:
                CameraFragment.resetEnhancementsMenu(this.owner);
                return;
            default:
                return;
        }
    }
}
