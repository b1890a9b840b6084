/*
 * Sets the whole DeliverStatusView to GONE when the animator it is attached to ends, which takes
 * it out of layout.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideOnEndListener extends AnimatorListenerAdapter {
    final DeliverStatusView statusView;

    HideOnEndListener(DeliverStatusView statusView) {
        this.statusView = statusView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        statusView.setVisibility(View.GONE);
    }
}
