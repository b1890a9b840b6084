/*
 * A CoordinatorLayout behavior that hides or shows a FloatingActionButton by the direction of the
 * vertical nested scrolls it claims.
 */
package com.meldalio.joyn.common.ui.widget.list.staggered;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hides the floating action button while the content scrolls down and shows it again when the
 * content scrolls up.
 */
public final class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * This is the constructor signature a layout needs to create the behavior by name.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
            View directTargetChild, View target, int nestedScrollAxes) {
        // Claims every vertical nested scroll so that onNestedScroll receives it; other axes are
        // left to the base behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive dyConsumed means the content moved on toward its end; the visibility checks
        // keep hide and show from being called again while already in that state.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
