package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final CameraFragment owner;

    ToggleClickListener(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    /**
     * Each click only stops the camera preview.
     */
    @Override
    public final void onClick(View view) {
        this.owner.stopCameraPreview();
    }
}
