/*
 * Makes the container VISIBLE as a show animation starts, so it is on screen from the animation's
 * first frame.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowAnimatorListener extends AnimatorListenerAdapter {
    final EmojiMenuContainer container;

    ShowAnimatorListener(EmojiMenuContainer container) {
        this.container = container;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        container.setVisibility(View.VISIBLE);
    }
}
