/*
 * Closes the enhancements menu fragment when its view is clicked, using ButterKnife's debouncing
 * click base class.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CloseClickListener extends DebouncingOnClickListener {
    final CameraEnhancementsMenuFragment_ViewBinding binding;
    final CameraEnhancementsMenuFragment fragment;

    CloseClickListener(CameraEnhancementsMenuFragment_ViewBinding cameraEnhancementsMenuFragment_ViewBinding, CameraEnhancementsMenuFragment cameraEnhancementsMenuFragment) {
        this.binding = cameraEnhancementsMenuFragment_ViewBinding;
        this.fragment = cameraEnhancementsMenuFragment;
    }

    /**
     * The debouncing base class calls doClick only for clicks it lets through, so a burst of rapid
     * taps does not call close repeatedly.
     */
    @Override
    public final void doClick(View view) {
        this.fragment.close();
    }
}
