/*
 * Routes a tap on the capture button to the capture activity's onCameraCaptureClick. The
 * debouncing base class drops taps that follow too quickly, so a burst of taps reaches the
 * activity once.
 */
package com.meldalio.joyn.panorama.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CameraCaptureClickListener extends DebouncingOnClickListener {

    final com.meldalio.joyn.panorama.ui.activities.PanoramaCaptureActivity_ViewBinding binding;

    final PanoramaCaptureActivity activity;

    CameraCaptureClickListener(final com.meldalio.joyn.panorama.ui.activities.PanoramaCaptureActivity_ViewBinding binding,
            final PanoramaCaptureActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(final View cameraButton) {

        this.activity.onCameraCaptureClick();
    }
}
