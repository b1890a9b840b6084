/*
 * Lets a drag resize the pager. Each scroll step is sorted by angle into up, down or none, and
 * pager.dragState records the result. Up drags grow the height up to fullScreenHeight, and down
 * drags shrink it to no less than zero. Flings are recorded in pager.flung.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Gesture listener for the pager. Handles scroll gestures of drag interactions to resize the pager.
 */
final class ShareMenuGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ShareMenuViewPager pager;

    ShareMenuGestureListener(ShareMenuViewPager shareMenuViewPager) {
        this.pager = shareMenuViewPager;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only vertical speed counts. The flag is both stored and returned, so a slow fling is
        // reported as not handled.
        return pager.flung = Math.abs(velocityY) > ViewConfiguration.get(pager.getContext()).getScaledMinimumFlingVelocity();
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The y difference is taken as start minus current because screen y grows downward, so an
        // upward drag gives a positive angle. Example: the finger moves straight up by 100px, so
        // atan2(100, 0) gives 90 degrees.
        double degrees = Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
        // This band accepts drags within 45 degrees either side of straight up.
        if (degrees > 45 && degrees <= 135) {
            // UP SWIPE
            pager.dragState = ShareMenuViewPager.DragState.DRAG_UP;
            // distanceY is the motion since the last scroll call, and it is positive when the
            // finger moves up. Example: height 400 and distanceY 30 give 430, capped at
            // fullScreenHeight.
            if (distanceY > 0) {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                params.height = (int) Math.min(params.height + distanceY, pager.fullScreenHeight);
                pager.setLayoutParams(params);
            }
            return true;
        }
        else if (degrees < -45 && degrees >= -135) {
            pager.dragState = ShareMenuViewPager.DragState.DRAG_DOWN;
            if (distanceY < 0) {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                // The height is clamped at zero, so a long downward drag cannot make it negative.
                params.height = (int) Math.max(0, params.height + distanceY);
                pager.setLayoutParams(params);
            }
            return true;
        }
        // Mostly horizontal drags clear the drag state and return false, reporting the gesture as
        // not handled.
        pager.dragState = ShareMenuViewPager.DragState.NONE;
        return false;
    }
}
