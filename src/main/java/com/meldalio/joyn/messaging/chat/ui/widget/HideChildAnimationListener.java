/*
 * Handles the end of a hide animation on one DeliverStatusView child: it makes that child
 * INVISIBLE and then reports the finish with false, the flag used when there is no flip-in.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.view.animation.Animation;

final class HideChildAnimationListener implements Animation.AnimationListener {
    final DeliverStatusView statusView;
    final int childIndex;

    HideChildAnimationListener(DeliverStatusView statusView, int childIndex) {
        this.statusView = statusView;
        this.childIndex = childIndex;
    }

    @Override
    public final void onAnimationStart(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        // An index at or past the current child count skips the visibility change, but the finish
        // is still reported.
        if (childIndex < statusView.getChildCount()) {
            statusView.getChildAt(childIndex).setVisibility(View.INVISIBLE);
        }

        DeliverStatusView.notifyAnimationFinished(statusView, false);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}
}
