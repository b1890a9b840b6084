/*
 * Debounced click listener for the overlay that forwards each click it accepts to the home
 * activity's onOverlayClick; the view binding it holds is not used.
 */
package com.meldalio.joyn.start.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Overlay click listener
 */
final class OverlayClickListener extends DebouncingOnClickListener {

    final HomeActivity_ViewBinding binding;
    final HomeActivity activity;

    OverlayClickListener(HomeActivity_ViewBinding binding, HomeActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void doClick(View view) {
        activity.onOverlayClick();
    }
}
