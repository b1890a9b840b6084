/*
 * Animation listener that makes the overlay visible as its fade-in animation begins.
 */
package com.meldalio.joyn.start.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * FAM overlay show listener
 */
final class FabOverlayShowListener extends AnimatorListenerAdapter {

    final HomeFabMenuListener menuListener;

    FabOverlayShowListener(HomeFabMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationStart(Animator animation) {
        // The overlay is set to VISIBLE at the start rather than the end, because a GONE view
        // would not show its alpha rising toward 1.
        this.menuListener.activity.famOverlay.setVisibility(View.VISIBLE);
    }
}
