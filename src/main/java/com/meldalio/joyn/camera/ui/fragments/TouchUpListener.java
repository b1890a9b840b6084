package com.meldalio.joyn.camera.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

import com.meldalio.joyn.camera.ui.models.CameraViewModel;
import timber.log.Timber;

final class TouchUpListener implements View.OnTouchListener {
    final CameraFragment owner;

    TouchUpListener(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The raw action is ACTION_UP, so only the last finger lifting stops recording, not a
        // secondary pointer.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Timber.d("User action up");
            CameraViewModel cameraViewModel = this.owner.getCameraViewModel();
            if (cameraViewModel != null) {
                cameraViewModel.stopRecording();
            }
        }
        // Not consuming the event leaves the view's own press and long-press handling intact.
        return false;
    }
}
