/*
 * Cycles the flash mode on click by asking the fragment's CameraViewModel for the next mode; the
 * click does nothing while the fragment has no view model.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

import com.meldalio.joyn.camera.ui.models.CameraViewModel;

final class PrimaryActionClickListener implements View.OnClickListener {
    final CameraFragment owner;

    PrimaryActionClickListener(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onClick(View view) {
        CameraViewModel cameraViewModel = this.owner.getCameraViewModel();
        if (cameraViewModel != null) {
            cameraViewModel.nextFlashMode();
        }
    }
}
