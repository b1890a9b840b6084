/*
 * Turns scroll gestures on the list into horizontal drags of the touched row, writing the running
 * offset, direction and active position into the owning SwipeOptionsTouchListener. onDown clears
 * the offset. Each horizontal onScroll adds 80% of the finger movement and reports the total
 * through onSwipeLeft or onSwipeRight. Mostly vertical scrolls are refused so the list can keep
 * scrolling.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class OptionsGestureListener implements GestureDetector.OnGestureListener {
    final SwipeOptionsTouchListener owner;

    OptionsGestureListener(SwipeOptionsTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        owner.swipeOffset = 0;
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {

    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float offsetX = -distanceX;
        boolean animationFinished;
        float distanceYCoeff = 2;


        // Refuses the gesture when vertical movement exceeds half the horizontal: dx 10 and dy 6
        // give 6 > 5, so it stays a list scroll.
        if (Math.abs(distanceY) > Math.abs(offsetX) / distanceYCoeff) {
            return false;
        }

        // indicates whether we have a new animation
        // starting where it left
        animationFinished = owner.activePosition == -1;

        if (owner.touchedView == null || owner.touchedView.getParent() == null || owner.contentView == null) {
            return false;
        }

        // The list must not scroll or intercept while a row is dragged. ACTION_UP or ACTION_CANCEL
        // turns both back on.
        owner.host.setScrollingEnabled(false);
        owner.host.setTouchEnabled(false);

        int position = owner.host.getPositionForView(owner.touchedView);

        owner.activePosition = position;

        // On the first scroll of a drag, resume from the content view's current translation, so a
        // row that is already open continues from where it rests.
        if (animationFinished) {
            owner.swipeOffset = owner.contentView.getTranslationX();
        }

        // Damped to 80%: a finger moving 50 px left (distanceX 50) moves the content 40 px left.
        owner.swipeOffset += offsetX * .8f;

        // Only the latest step's direction is kept; ACTION_UP uses it to choose between opening
        // and closing.
        owner.swipingRight = offsetX > 0;
        if (owner.swipeOffset < 0) {
            owner.onSwipeLeft(owner.swipeOffset);

        } else if (owner.swipeOffset > 0) {
            owner.onSwipeRight(owner.swipeOffset);
        }
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
