/*
 * Animation listener that takes the overlay out of the layout when its fade-out animation
 * finishes.
 */
package com.meldalio.joyn.start.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * FAM overlay hide listener
 */
final class FabOverlayHideListener extends AnimatorListenerAdapter {

    final HomeFabMenuListener menuListener;

    FabOverlayHideListener(HomeFabMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        // The overlay is set to GONE at the end rather than the start, so it stays on screen while
        // its alpha falls to zero.
        this.menuListener.activity.famOverlay.setVisibility(View.GONE);
    }
}
