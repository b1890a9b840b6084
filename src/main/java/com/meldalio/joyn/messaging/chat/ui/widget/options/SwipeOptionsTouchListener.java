/*
 * Reveals option buttons behind list rows by swiping. onTouch hit-tests ACTION_DOWN to find the
 * row, then looks up its content view and left and right option groups by id. Every event goes to
 * a GestureDetector whose OptionsGestureListener drags the content. On ACTION_UP or ACTION_CANCEL
 * the code either animates the options open or closes them, then resets all per-touch state.
 * Subclasses get drag progress and reset and hidden notices through the abstract hooks, while the
 * host supplies hit-testing and switches list scrolling and touch handling off and on.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeOptionsTouchListener implements View.OnTouchListener {

    /**
     * Supplies children, screen location and adapter positions, and lets a drag turn off list
     * scrolling and touch.
     */
    protected SwipeOptionsHost host;

    private GestureDetector gestureDetector;

    protected int touchSlop;
    /**
     * Running horizontal drag in px, written by OptionsGestureListener; negative means dragged
     * left toward the right options. Zeroed on onDown and on every ACTION_UP or ACTION_CANCEL.
     */
    float swipeOffset;

    private SwipeOptionsCallbacks callbacks;

    /**
     * Row under the finger since ACTION_DOWN; the content view and option groups below are found
     * inside it by id, and all four are nulled when the touch ends.
     */
    protected View touchedView;
    protected View contentView;
    protected ViewGroup rightOptionsView;
    protected ViewGroup leftOptionsView;

    protected int contentViewId;
    protected int rightOptionsId;
    protected int leftOptionsId;

    /**
     * Adapter position of the dragged row, or -1 when no drag is active; the gesture listener
     * reads -1 as a drag starting fresh.
     */
    int activePosition = -1;

    /**
     * Direction of the last scroll step, not of the whole drag.
     */
    boolean swipingRight;

    private Interpolator interpolator = new DecelerateInterpolator();

    /**
     * The ids locate the content view and option groups inside each row. Touch slop is stored for
     * subclasses, and the gesture detector is created once here.
     */
    public SwipeOptionsTouchListener(Context context, SwipeOptionsHost host, int contentId, int leftOptions, int rightOptions) {
        this.host = host;
        contentViewId = contentId;
        leftOptionsId = leftOptions;
        rightOptionsId = rightOptions;
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context, new OptionsGestureListener(this));
        }
    }

    /**
     * Called when a touch sequence has ended and the swipe state has been reset.
     */
    protected abstract void onSwipeReset();

    protected abstract void onSwipeLeft(float currentOffset);

    protected abstract void onSwipeRight(float currentOffset);

    protected abstract void onOptionsHidden();

    /**
     * Slides the content back to translation 0 while every button in activeView plays its hide
     * animation, all over 150 ms. The listener sits on the content animator only, and when that
     * ends both groups are hidden and onOptionsHidden runs. Every child of activeView must be a
     * ListOptionsButton or the cast throws.
     */
    protected void animateClose(final ViewGroup activeView, final View contentView, final ViewGroup leftOptionsView,
                                final ViewGroup rightOptionsView) {
        if (activeView == null) {
            return;
        }
        List<Animator> animations = new ArrayList<>();

        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X, 0);
        animator.addListener(new OptionsAnimatorListener(this, leftOptionsView, rightOptionsView, contentView));
        animations.add(animator);

        for (int i = 0; i < activeView.getChildCount(); i++) {
            animations.add(((ListOptionsButton)activeView.getChildAt(i)).createHideAnimator());
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animations);
        animatorSet.setDuration(ANIMATION_DURATION).start();
    }

    /**
     * INVISIBLE keeps the group's layout space; null is ignored.
     */
    protected static void hideGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        viewGroup.setVisibility(View.INVISIBLE);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i);
        }
    }

    /**
     * shows the options when the view is dragged a certain distance and releases it
     * @param left
     */
    protected void slideOptions(final boolean left) {
        ViewGroup optionsGroup = null;
        float slideOffset = 0;

        // Left options are revealed by moving the content right by their width, right options by
        // moving it left; for example, a 240 px right group gives translation -240.
        if (left && leftOptionsView != null) {
            slideOffset = leftOptionsView.getWidth();
            optionsGroup = leftOptionsView;
        } else if (!left && rightOptionsView != null) {
            slideOffset = -rightOptionsView.getWidth();
            optionsGroup = rightOptionsView;
        }

        // With no group on the requested side, nothing animates.
        if (optionsGroup == null) {
            return;
        }

        List<Animator> animations = new ArrayList<>();

        // Reads the contentView field, so this must run before ACTION_UP nulls it; the animator
        // holds the view from here on.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X, slideOffset);

        // Only the opening slide decelerates; the close animation keeps the default interpolator.
        objectAnimator.setInterpolator(interpolator);
        animations.add(objectAnimator);

        for (int i = 0; i < optionsGroup.getChildCount(); i++) {
            animations.add(((ListOptionsButton)optionsGroup.getChildAt(i)).createShowAnimator());
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animations);
        animatorSet.setDuration(ANIMATION_DURATION).start();
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                // Raw screen coordinates are shifted into host coordinates so they can be compared
                // with each child's hit rect, which is in its parent's coordinates.
                int childCount = host.getChildCount();
                int[] listViewCoordinates = new int[2];
                host.getLocationOnScreen(listViewCoordinates);
                int x = (int) event.getRawX() - listViewCoordinates[0];
                int y = (int) event.getRawY() - listViewCoordinates[1];
                for (int i = 0; i < childCount; i++) {
                    View child = host.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        touchedView = child;
                        break;
                    }
                }

                // If no row is hit, touchedView keeps its earlier value, which is null after any
                // touch that reached ACTION_UP or ACTION_CANCEL.
                if (touchedView != null) {
                    contentView = touchedView.findViewById(contentViewId);
                    leftOptionsView = (ViewGroup) touchedView.findViewById(leftOptionsId);
                    rightOptionsView = (ViewGroup) touchedView.findViewById(rightOptionsId);

                    // attach click listeners to the option buttons when callbacks are set
                    if (callbacks != null) {
                        // Listeners are re-attached on each down, so each one records the row's
                        // current position.
                        attachButtonListeners(rightOptionsView);
                        attachButtonListeners(leftOptionsView);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                // open the options or close them again, depending on how far and
                // in which direction the content view was dragged
                if (touchedView != null && contentView != null) {
                    int optionsWidth;
                    // For right options optionsWidth is negative. They open if the offset is past
                    // 15% of the width and either the last step went left or the drag passed 80%.
                    // With a 200 px group: -20 closes; -100 moving left opens; -100 last moving
                    // right closes; -170 opens either way.
                    if (swipeOffset < 0 && rightOptionsView != null) {
                        optionsWidth = -rightOptionsView.getWidth();
                        if ((!swipingRight || swipeOffset <= optionsWidth * 0.8f) && swipeOffset < optionsWidth * 0.15f) {
                            slideOptions(false);
                        } else {
                            animateClose(rightOptionsView, contentView, leftOptionsView, rightOptionsView);
                        }
                    } else if (swipeOffset > 0 && leftOptionsView != null) {
                        // Mirror case for the left group: with 200 px, it opens when the offset is
                        // over 30 and either the last step went right or the offset reaches 160.
                        // An offset of exactly 0 neither opens nor closes.
                        optionsWidth = leftOptionsView.getWidth();
                        if ((swipingRight || swipeOffset >= optionsWidth * 0.8f) && swipeOffset > optionsWidth * 0.15f) {
                            slideOptions(true);
                        } else {
                            animateClose(leftOptionsView, contentView, leftOptionsView, rightOptionsView);
                        }
                    }
                }

                // reset the swipe state
                host.setTouchEnabled(true);
                host.setScrollingEnabled(true);
                swipeOffset = 0f;
                touchedView = null;
                contentView = null;
                leftOptionsView = null;
                rightOptionsView = null;
                activePosition = -1;
                onSwipeReset();
                break;
            }
        }

        // The detector sees each event after the state changes above, so on ACTION_DOWN onDown
        // runs with the row already found.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Gives each child of the group a click listener carrying the row's position and view; every
     * child must be a ListOptionsButton.
     */
    private void attachButtonListeners(final ViewGroup button) {
        if (button == null) {
            return;
        }

        int position = host.getPositionForView(touchedView);
        final View baseView = this.touchedView;
        for (int i = 0; i < button.getChildCount(); i++) {
            ListOptionsButton option = (ListOptionsButton) button.getChildAt(i);
            if (option != null) {
                option.setOnClickListener(new OptionsClickListener(this, option, position, baseView));
            }
        }

    }

    /**
     * Milliseconds used for both the opening and the closing animation sets.
     */
    private static final int ANIMATION_DURATION = 150;

    public interface SwipeOptionsCallbacks  {

    }

    /**
     * Implemented by the list that owns the rows; the listener needs only these operations from
     * it.
     */
    public interface SwipeOptionsHost {

        public void setTouchEnabled(boolean enabled);

        public void setScrollingEnabled(boolean enabled);

        public View getChildAt(int position);

        public int getChildCount();

        public void getLocationOnScreen(int[] coords);

        public int getPositionForView(View view);

    }


}
