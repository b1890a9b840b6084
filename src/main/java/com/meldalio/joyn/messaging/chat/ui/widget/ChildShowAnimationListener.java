/*
 * Handles the end of the flip-in started by ChildSwapAnimationListener: it makes the swapped child
 * visible again and reports a finished show to the DeliverStatusView.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.view.animation.Animation;

import com.meldalio.joyn.common.ui.animation.FlipAnimations;

final class ChildShowAnimationListener extends FlipAnimations.AnimationListenerAdapter {
    final ChildSwapAnimationListener parent;

    ChildShowAnimationListener(ChildSwapAnimationListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The child index is checked again, since the child count is read fresh when the animation
        // ends.
        if (parent.childIndex < parent.statusView.getChildCount()) {
            parent.statusView.getChildAt(parent.childIndex).setVisibility(View.VISIBLE);
        }

        DeliverStatusView.notifyAnimationFinished(parent.statusView, true);
    }
}
