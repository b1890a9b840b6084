/*
 * Forwards clicks to the fragment's enhancements button handler, whichever view was clicked.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final CameraFragment owner;

    ResetClickListener(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onClick(View view) {
        CameraFragment.onEnhancementsButtonClicked(this.owner);
    }
}
