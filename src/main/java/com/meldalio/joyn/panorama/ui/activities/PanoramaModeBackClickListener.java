/*
 * Forwards a tap on the panorama-mode back button to the capture activity's
 * onPanoramaModeBackClick. The debouncing base class drops taps that follow too quickly, so a
 * double tap produces one back action.
 */
package com.meldalio.joyn.panorama.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class PanoramaModeBackClickListener extends DebouncingOnClickListener {

    final com.meldalio.joyn.panorama.ui.activities.PanoramaCaptureActivity_ViewBinding binding;

    final PanoramaCaptureActivity activity;

    PanoramaModeBackClickListener(final com.meldalio.joyn.panorama.ui.activities.PanoramaCaptureActivity_ViewBinding binding,
            final PanoramaCaptureActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(final View backButton) {

        this.activity.onPanoramaModeBackClick();
    }
}
