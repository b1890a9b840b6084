/*
 * Drives a two-step flip of one DeliverStatusView child: when the first animation ends it applies
 * the new state, hides the child and starts a 250 ms flip-in, whose end ChildShowAnimationListener
 * handles by reading this listener's fields.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.view.animation.Animation;

import com.meldalio.joyn.common.ui.animation.FlipAnimations;

final class ChildSwapAnimationListener extends FlipAnimations.AnimationListenerAdapter {
    final DeliverStatusView statusView;
    final int position;
    final int childIndex;

    ChildSwapAnimationListener(DeliverStatusView statusView, int position, int childIndex) {
        this.statusView = statusView;
        this.position = position;
        this.childIndex = childIndex;
    }

    @Override
    public final void onAnimationStart(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        // setState runs before the child is hidden and flipped in, and it runs even when no child
        // exists at that index.
        statusView.setState(position);
        if (childIndex < statusView.getChildCount()) {
            statusView.getChildAt(childIndex).setVisibility(View.INVISIBLE);

            Animation flipAnimation = FlipAnimations.flipIn(statusView.getContext(),
                    new ChildShowAnimationListener(this));
            flipAnimation.setDuration(250);
            statusView.getChildAt(childIndex).startAnimation(flipAnimation);
        } else {
            // With no child at that index there is nothing to flip in, so the finish is reported
            // at once with false.
            DeliverStatusView.notifyAnimationFinished(statusView, false);
        }
    }
}
