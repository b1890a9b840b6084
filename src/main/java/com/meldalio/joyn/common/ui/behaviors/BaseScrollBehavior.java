/*
 * Base coordinator behavior that accepts vertical nested scrolls and tracks the running scroll
 * offset and direction. It passes them to subclasses through onScrolled and onFling. Pre-scroll
 * deltas build the offset that sets the direction. When the sign of the delta reverses, the offset
 * resets, so the new direction takes effect on the first event. Flings set the direction from the
 * sign of the velocity before calling onFling, and unconsumed scroll distance is tracked the same
 * way in separate fields.
 */
package com.meldalio.joyn.common.ui.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * @param <V> child view
 */
abstract class BaseScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private static final int NO_DIRECTION = 0;
    private static final int UP = -1;
    private static final int DOWN = 1;

    private int unconsumedDirection = NO_DIRECTION;
    private int unconsumedOffset = 0;
    /**
     * Stays NO_DIRECTION until the first reversal or fling, so subclasses must handle a direction
     * of zero.
     */
    private int scrollDirection = NO_DIRECTION;
    private int scrollOffset = 0;

    BaseScrollBehavior() {
    }

    BaseScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void onScrolled(V child, int dy, int direction);

    protected abstract boolean onFling(V child, float velocityY);

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target,
        float velocityX, float velocityY, boolean consumed) {
        super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
        // A velocity of exactly zero counts as UP.
        scrollDirection = velocityY > 0 ? DOWN : UP;
        return onFling(child, velocityY);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target,
        int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // If the user has scrolled back until the dy sign changed,
        // we reset the offset in order to react immediately.
        if (dy > 0 && scrollOffset < 0) {
            // Example: after scrolling up to an offset of -40, a dy of +10 lands here and sets
            // DOWN, and the addition below leaves the offset at 10.
            scrollOffset = 0;
            scrollDirection = DOWN;
        } else if (dy < 0 && scrollOffset > 0) {
            scrollOffset = 0;
            scrollDirection = UP;
        }

        scrollOffset += dy;

        onScrolled(child, dy, scrollDirection);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target,
        int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
            dyUnconsumed);

        // If the user has scrolled back until the dy sign changed,
        // we reset the offset in order to react immediately.
        if (dyUnconsumed > 0 && unconsumedOffset < 0) {
            unconsumedOffset = 0;
            unconsumedDirection = DOWN;
        } else if (dyUnconsumed < 0 && unconsumedOffset > 0) {
            unconsumedOffset = 0;
            unconsumedDirection = UP;
        }

        unconsumedOffset += dyUnconsumed;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
        View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
