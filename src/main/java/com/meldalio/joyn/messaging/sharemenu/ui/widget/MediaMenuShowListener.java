/*
 * Shows the menu container as soon as its animator starts, so the container is drawn for the whole
 * animation.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the container visible when its animation starts.
 */
final class MediaMenuShowListener extends AnimatorListenerAdapter {
    final MediaMenuContainer container;

    MediaMenuShowListener(MediaMenuContainer container) {
        this.container = container;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // This runs once, at the start; nothing here hides the container again.
        container.setVisibility(View.VISIBLE);
    }
}
