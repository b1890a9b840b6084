/*
 * Handles the end of a show animation on one DeliverStatusView child: it makes that child VISIBLE
 * and reports the finish with true, the same flag ChildShowAnimationListener reports after a
 * flip-in.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.view.animation.Animation;

final class ShowChildAnimationListener implements Animation.AnimationListener {
    final DeliverStatusView statusView;
    final int childIndex;

    ShowChildAnimationListener(DeliverStatusView statusView, int childIndex) {
        this.statusView = statusView;
        this.childIndex = childIndex;
    }

    @Override
    public final void onAnimationStart(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        // An index past the current child count skips the visibility change, yet the finish is
        // still reported.
        if (childIndex < statusView.getChildCount()) {
            statusView.getChildAt(childIndex).setVisibility(View.VISIBLE);
        }

        DeliverStatusView.notifyAnimationFinished(statusView, true);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}
}
