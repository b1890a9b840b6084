/*
 * Routes camera events from a lifecycle Observer to static helpers on CameraFragment, choosing the
 * helper by the event's concrete subtype and unwrapping its result where it has one.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.arch.lifecycle.Observer;

import com.meldalio.joyn.camera.ui.models.CameraViewModel;

final class CameraStateObserver implements Observer<CameraViewModel.CameraEvent> {
    final CameraFragment owner;

    CameraStateObserver(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onChanged(CameraViewModel.CameraEvent cameraEvent) {
        // Only three subtypes are handled here: FocusResult and FacingAvailable pass their result
        // on, and CameraError carries none. An event of any other subtype, or null, matches no
        // branch and is ignored.
        if (cameraEvent instanceof CameraViewModel.CameraEvent.FocusResult) {
            CameraFragment.showFocusResult(this.owner, ((CameraViewModel.CameraEvent.FocusResult) cameraEvent).getResult());
        } else if (cameraEvent instanceof CameraViewModel.CameraEvent.FacingAvailable) {
            CameraFragment.setFacingEnabled(this.owner, ((CameraViewModel.CameraEvent.FacingAvailable) cameraEvent).getResult());
        } else if (cameraEvent instanceof CameraViewModel.CameraEvent.CameraError) {
            CameraFragment.showCameraError(this.owner);
        }
    }
}
