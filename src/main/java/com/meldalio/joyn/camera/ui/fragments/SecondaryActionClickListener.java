/*
 * Switches camera facing on click by asking the fragment's CameraViewModel for the next facing;
 * the click does nothing while the fragment has no view model.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

import com.meldalio.joyn.camera.ui.models.CameraViewModel;

final class SecondaryActionClickListener implements View.OnClickListener {
    final CameraFragment owner;

    SecondaryActionClickListener(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onClick(View view) {
        CameraViewModel cameraViewModel = this.owner.getCameraViewModel();
        if (cameraViewModel != null) {
            cameraViewModel.nextFacing();
        }
    }
}
