package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

/**
 * Every click is forwarded to onPlayPressed on the held preview fragment, or, for a camera
 * fragment, only stops the camera preview.
 */
final class ToggleClickListener implements View.OnClickListener {

    final PreviewFragment fragment;
    final CameraFragment owner;

    @Override
    public final void onClick(View view) {
        if (this.owner != null) {
            this.owner.stopCameraPreview();
            return;
        }
        PreviewFragment.onPlayPressed(fragment);
    }
    ToggleClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
        this.owner = null;
    }

    ToggleClickListener(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
        this.fragment = null;
    }
}
