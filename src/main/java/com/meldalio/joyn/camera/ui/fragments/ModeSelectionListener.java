/*
 * Forwards a filter picked in the enhancements list to the menu fragment's listener, and records
 * it as the fragment's current effect first.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.support.annotation.NonNull;

import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.joyn.camera.ui.widget.CameraEnhancementsRecyclerAdapter;

final class ModeSelectionListener implements CameraEnhancementsRecyclerAdapter.OnEnhancementSelectedListener {
    final CameraEnhancementsMenuFragment fragment;

    ModeSelectionListener(CameraEnhancementsMenuFragment cameraEnhancementsMenuFragment) {
        this.fragment = cameraEnhancementsMenuFragment;
    }

    @Override
    public final void onEnhancementSelected(@NonNull FilterOption enhancement) {
        // With no listener set, the selection is dropped entirely and currentEffect is not updated
        // either.
        if (this.fragment.listener != null) {
            this.fragment.currentEffect = enhancement;
            this.fragment.listener.onEffectSelected(enhancement);
        }
    }
}
