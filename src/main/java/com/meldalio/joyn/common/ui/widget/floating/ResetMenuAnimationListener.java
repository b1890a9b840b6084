package com.meldalio.joyn.common.ui.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Resets the animation of the items to the default position
 */
final class ResetMenuAnimationListener extends AnimatorListenerAdapter {
    final FloatingMenu menu;

    ResetMenuAnimationListener(final FloatingMenu menu) {
        this.menu = menu;
    }

    /**
     * A cancelled animator also receives onAnimationEnd, so resetAnimation runs twice on cancel
     * and must tolerate repeated calls.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        // Reset animations if it was cancelled
        FloatingMenu.resetAnimation(menu);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Reset animations at the end
        FloatingMenu.resetAnimation(menu);
    }
}
