/*
 * One-shot pre-draw hook that waits until a view has been laid out. It then starts the activity's
 * reveal animation from the stored start point and width, using the view's measured height.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import android.view.View;
import android.view.ViewTreeObserver;

final class DialerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final DialerActivity activity;
    final View           view;
    final int            startX;
    final int            startY;
    final int            startWidth;

    DialerPreDrawListener(DialerActivity activity_in, View view_in, int x, int y, int width) {
        super();
        activity   = activity_in;
        view       = view_in;
        startX     = x;
        startY     = y;
        startWidth = width;
    }

    @Override
    public final boolean onPreDraw() {
        int height = view.getHeight();
        // The listener is removed before the animation starts, so the reveal runs on the first
        // pre-draw only and not on every frame.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.animator.startReveal(startX, startY, startWidth, height, activity.isLandscape);
        return true;
    }

}
