/*
 * Starts the camera preview on a long press and returns true, so the press is consumed and no
 * click follows it.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class LongClickListener implements View.OnLongClickListener {
    final CameraFragment owner;

    LongClickListener(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.owner.startCameraPreview();
        return true;
    }
}
