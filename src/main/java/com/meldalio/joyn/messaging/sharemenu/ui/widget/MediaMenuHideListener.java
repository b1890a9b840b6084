/*
 * Hides the menu container once its animator stops. It hides on a normal finish and also on a
 * cancel, so the container ends up gone either way.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the container when its animation ends or is cancelled.
 */
final class MediaMenuHideListener extends AnimatorListenerAdapter {
    final MediaMenuContainer container;

    MediaMenuHideListener(MediaMenuContainer container) {
        this.container = container;
    }

    /**
     * Without this, a cancelled hide would only be covered by onAnimationEnd.
     */
    @Override
    public final void onAnimationCancel(Animator animation) {
        container.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        container.setVisibility(View.GONE);
    }
}
