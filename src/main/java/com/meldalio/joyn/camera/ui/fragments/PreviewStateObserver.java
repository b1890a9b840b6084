/*
 * Redraws the flash icon whenever the view model's flash state changes, passing the state, null
 * included, straight to CameraFragment.updateFlashIcon.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.arch.lifecycle.Observer;

import com.meldalio.joyn.camera.ui.models.CameraViewModel;

final class PreviewStateObserver implements Observer<CameraViewModel.FlashState> {
    final CameraFragment owner;

    PreviewStateObserver(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onChanged(CameraViewModel.FlashState flashState) {
        CameraFragment.updateFlashIcon(this.owner, flashState);
    }
}
