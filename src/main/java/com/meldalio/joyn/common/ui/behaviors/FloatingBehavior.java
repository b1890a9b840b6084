/*
 * Slides a view down by the bottom navigation height to hide it while content scrolls down. It
 * returns the view to zero translation when content scrolls or flings up. The direction comes from
 * the base class, from the sign of dy when no direction is known yet, and from the consumed
 * distance of nested scrolls. A hidden flag makes repeated events in the same direction do
 * nothing, and one reused property animator cancels any running slide before starting the next.
 */
package com.meldalio.joyn.common.ui.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.meldalio.joyn.R;

public class FloatingBehavior<V extends View> extends BaseScrollBehavior<V> {

    private static final Interpolator interpolator = new LinearOutSlowInInterpolator();

    /**
     * Created for the view passed on the first animateTo call and reused afterwards.
     */
    private ViewPropertyAnimatorCompat animator;
    private int navHeight;
    private boolean hidden = false;

    public FloatingBehavior(Context context) {
        navHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height);
    }

    public FloatingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        navHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height);
    }

    @Override
    public final void onScrolled(V child, int dy, int direction) {
        // Zero means no direction is known yet, so the sign of dy decides, and a dy of 0 does
        // nothing.
        if (direction != 0) {
            slide(child, direction);
        } else {
            if (dy < 0) {
                slide(child, -1);
            } else if (dy > 0) {
                slide(child, 1);
            }
        }
    }

    private void slide(V child, int direction) {

        // Only a change of state animates: -1 shows a hidden view, 1 hides a shown one, and any
        // other value or a repeat is ignored.
        if (direction == -1 && hidden) {
            hidden = false;
            animateTo(child, 0, true);
        } else if (direction == 1 && !hidden) {
            hidden = true;
            animateTo(child, navHeight, true);
        }
    }

    @Override
    protected final boolean onFling(V child, float velocityY) {
        if (velocityY < 0f) {
            slide(child, -1);
            return true;
        }
        if (velocityY > 0f) {
            slide(child, 1);
            return true;
        }
        return false;
    }

    /**
     * With animate false the duration is 0, so the view jumps straight to the offset.
     */
    private void animateTo(V view, int offset, boolean animate) {
        if (animator == null) {
            animator = ViewCompat.animate(view);
            animator.setDuration(animate ? 300 : 0);
            animator.setInterpolator(interpolator);
        } else {
            animator.setDuration(animate ? 300 : 0);
            animator.cancel();
        }
        animator.translationY(offset).start();

    }

    @Override
    public void onNestedScroll(CoordinatorLayout coord, V child,
        View target, int dxConsumed,
        int dyConsumed, int dxUnconsumed,
        int dyUnconsumed) {


        super.onNestedScroll(coord, child, target, dxConsumed, dyConsumed, dxUnconsumed,
            dyUnconsumed);

        // The sign of the consumed vertical distance drives the slide.
        if (dyConsumed < 0) {
            slide(child, -1);
        } else if (dyConsumed > 0) {
            slide(child, 1);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coord, V child, View directTargetChild,
        View target,
        int scrollAxis) {
        // Only the exact vertical flag is accepted here; other masks fall back to the base class
        // check of the vertical bit.
        if (scrollAxis == ViewCompat.SCROLL_AXIS_VERTICAL) {
            return true;
        }
        return super.onStartNestedScroll(coord, child, directTargetChild, target, scrollAxis);
    }

    public final void show(final V view,final boolean animate) {
        // A view that is not visible keeps both its hidden state and its translation.
        if(view.getVisibility()==View.VISIBLE)
        {
            hidden = false;
            animateTo(view, 0, animate);
        }
    }
}
