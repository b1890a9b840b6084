/*
 * A FrameLayout that lets the user swipe its first child sideways to dismiss it. When swiping is
 * enabled, onInterceptTouchEvent leaves the decision to take a gesture to a GestureDetector built
 * with SwipeGestureListener. onTouchEvent feeds a velocity tracker, and on ACTION_UP it does one
 * of three things: flings the child out on a fast horizontal release, slides it out once a swipe
 * passes half the width, or animates it back. swiped and swipeListener are package-private, so
 * other classes in this package can read and set them.
 */
package com.meldalio.rcslib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

@SuppressWarnings("unused")
public class SwipeableLayout extends FrameLayout {

    /**
     * Obtained once in init and fed every event that reaches onTouchEvent; it is not cleared
     * between gestures here.
     */
    private VelocityTracker velocityTracker;
    private GestureDetector gestureDetector;
    boolean swiped;
    /**
     * Units for computeCurrentVelocity: 1000 gives pixels per second, and 100 gives pixels per 100
     * ms, so a release of 2000 px/s reads as 200 against the same minimum fling speed.
     */
    private int velocityUnits;
    SwipeListener swipeListener;
    /**
     * False by default, so interception falls to the FrameLayout behavior until
     * setSwipeEnabled(true) is called.
     */
    private boolean swipeEnabled;

    public SwipeableLayout(Context context) {
        super(context);
        init();
    }

    public SwipeableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        velocityTracker = VelocityTracker.obtain();
        gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(this));
        velocityUnits = 1000;
    }

    final float getSwipeFraction(){
        // Example: a child translated -300 in a 600 px wide layout gives 0.5.
        return Math.abs(getChildAt(0).getTranslationX()) / getMeasuredWidth();
    }

    /**
     * The child follows the finger from now on: the swipe is under way, and the parents leave the
     * gesture to this layout.
     */
    final void updateSwiping(){
        if (!swiped) {
            swiped = true;
            // Only the first call in a gesture sets the flag and asks the parent not to intercept.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    public final void useFastFling(){
        velocityUnits = 100;
    }

    public final void setSwipeListener(SwipeListener swipeListener){
        this.swipeListener = swipeListener;
    }

    public final void setSwipeEnabled(boolean enabled){
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(swipeEnabled){
            return gestureDetector.onTouchEvent(ev);
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);
        // Velocity is recomputed on every event, not only on up.
        velocityTracker.computeCurrentVelocity(velocityUnits);

        if(event.getAction() == MotionEvent.ACTION_UP){
            // A release faster than the minimum fling speed dismisses even when swiped was never
            // set; the sign of the velocity picks the side.
            if (Math.abs(velocityTracker.getXVelocity()) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()){
                boolean left = velocityTracker.getXVelocity() < 0;
                getChildAt(0).animate()
                        .alpha(0f)
                        .translationX(left ? -getMeasuredWidth() : getMeasuredWidth())
                        .setListener(new SwipeableLayoutCallbackListener(this));
            }
            else if(swiped){
                // Strictly more than half: a child at exactly half the width returns to its place.
                if (getSwipeFraction() > 0.5f) {
                    boolean left = getChildAt(0).getTranslationX() < 0;
                    getChildAt(0).animate()
                            .alpha(0f)
                            .translationX(left ? -getMeasuredWidth() : getMeasuredWidth())
                            .setListener(new SwipeableLayoutFinishListener(this));
                } else {
                    getChildAt(0).animate().translationX(0f).alpha(1f).setListener(null);
                }
            }
            // The flag is reset after every up, whatever the outcome.
            swiped = false;
        }
        else{
            // Events other than up go to the detector; the up itself is not passed to it.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public interface SwipeListener {
        /**
         * Callback fired when the child view has been dismissed by the
         * swipe gesture.
         */
        void onSwiped();
    }
}
