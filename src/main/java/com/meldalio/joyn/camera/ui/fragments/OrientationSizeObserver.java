/*
 * Passes the previous and new rotation of each rotation event to CameraFragment.handleRotation, so
 * the fragment can react to the change between them.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.arch.lifecycle.Observer;

import com.meldalio.joyn.camera.ui.models.OrientationViewModel;

final class OrientationSizeObserver implements Observer<OrientationViewModel.RotationEvent> {
    final CameraFragment owner;

    OrientationSizeObserver(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onChanged(OrientationViewModel.RotationEvent rotationEvent) {
        // Null events are skipped.
        if (rotationEvent != null) {
            CameraFragment.handleRotation(this.owner, rotationEvent.getLastRotation(), rotationEvent.getNewRotation());
        }
    }
}
