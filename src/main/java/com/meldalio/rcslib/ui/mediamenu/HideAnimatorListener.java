/*
 * Hides the container with GONE when a hide animation ends or is cancelled, so it takes no layout
 * space afterwards.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideAnimatorListener extends AnimatorListenerAdapter {
    final EmojiMenuContainer container;

    HideAnimatorListener(EmojiMenuContainer container) {
        this.container = container;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // A cancelled hide also sets GONE, so an interrupted animation does not leave the
        // container visible.
        container.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        container.setVisibility(View.GONE);
    }


}
