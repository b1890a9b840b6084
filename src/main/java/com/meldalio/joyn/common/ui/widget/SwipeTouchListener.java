package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldalio.joyn.R;

/**
 * A custom touch listener that allow for swipe-to-X functionality to be built directly
 * into the internal {@link RecyclerView}'s scrolling behaviour.
 */
public final class SwipeTouchListener extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {
    /**
     * Constants defining the state of touch gestures.
     */
    private static final class GestureState {
        /**
         * Gesture is idle state
         */
        public static final int STATE_IDLE = 1;
        /**
         * Gesture is tapped state
         */
        public static final int STATE_TAPPED = 2;
        /**
         * Gesture is longpressed state
         */
        public static final int STATE_LONG_PRESSED = 3;
        /**
         * Not meant to be instantiated.
         */
        protected GestureState() { }
        /**
         * All state values.
         */
        private static final int[] STATES = new int[] {
            STATE_IDLE, STATE_TAPPED, STATE_LONG_PRESSED
        };
    }

    /**
     * This callback displays information about current ongoing swipe action so that
     * the used itemView for display may react in an appropriate manner - for example
     * by translating its own content into swipe direction or just displaying different features.
     */
    public interface SwipeCallback {

        /**
         * Returns information whether swipe is enabled or not.
         *
         * @return true if swipe is enabled, false otherwise.
         */
        boolean isSwipeEnabled();

        /**
         * This callback performs logic operating item on given position after swipe has moved.
         * If this returns false, swipe is rejected.
         *
         * @param ev first motion event.
         * @param ev1 second motion event.
         * @param view view to manipulate.
         * @param pos position of the view.
         * @param distX distance on x axis.
         * @param distY distance on y axis.
         * @return true if swipe was accepted, false otherwise.
         */
        boolean onSwipeMove(MotionEvent ev, MotionEvent ev1, View view, int pos, float distX, float distY);

        /**
         * This callback is invoked when a tap on the item has ended.
         *
         * @param ev motion event.
         * @param view touched view.
         * @param pos position of the view.
         */
        void onSwipeCompleted(MotionEvent ev, View view, int pos);

        /**
         * This callback is invoked when swipe action is cancelled.
         */
        void onSwipeCancelled();

        /**
         * This callback is invoked when item is longpressed.
         *
         * @param view view touched view.
         * @param pos position of the view.
         */
        void onItemLongPress(View view, int pos);
    }

    /**
     * Current view being touched.
     */
    private View touchedView;

    /**
     * Position of the current view being touched.
     */
    private int touchedPosition;

    /**
     * Internal flag to signal whether we're swiping.
     */
    private boolean swiping;

    /**
     * Offset of view position in the list. (Used when swiping on timestamp positioned above another bubble(view))
     */
    private int timestampOffset;

    /**
     * Current gesture state.
     */
    private int gestureState;

    /**
     * Callback set by the parent view to retrieve the required information.
     */
    private SwipeCallback callback;

    /**
     * Gesture detector instance keeping track of general touch/tap gestures.
     */
    private GestureDetector gestureDetector;

    /**
     * Whether the listener is locked; when locked, child views are not checked for their own click handling.
     */
    private boolean swipeLocked;

    /**
     * Creates and initializes a new instance of the {@link SwipeTouchListener} class.
     */
    public SwipeTouchListener(Context context, SwipeCallback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Depth-first search that is true if the view, or any descendant under the point, matches the
     * filter. Only children whose window bounds (window location, which includes translation)
     * contain x and y are searched.
     */
    private boolean hasMatchingTarget(View view, TargetFilter filter, float x, float y) {
        if (filter.matches(view)) {
            return true;
        } else if (view instanceof ViewGroup) {
            int[] viewWindowPos = new int[2];
            float viewRight;
            float viewLeft;
            float viewBottom;
            float viewTop;
            for (int viewCount = 0, childCount = ((ViewGroup) view).getChildCount(); viewCount < childCount; viewCount++) {
                View testView = ((ViewGroup) view).getChildAt(viewCount);
                testView.getLocationInWindow(viewWindowPos);
                viewLeft = viewWindowPos[0];
                viewRight = testView.getWidth() + viewLeft;
                viewTop = viewWindowPos[1];
                viewBottom = testView.getHeight() + viewTop;
                if (x >= viewLeft && x <= viewRight && y >= viewTop && y <= viewBottom) {
                    if (hasMatchingTarget(testView, filter, x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resets the internal touch state.
     */
    private void reset() {
        // Cancel the swipe action if a view is being touched.
        if (this.touchedView != null) {
            this.callback.onSwipeCancelled();
        }

        // Reset the touch state.
        this.touchedView = null;
        this.touchedPosition = ListView.INVALID_POSITION;

        this.swiping = false;
        this.gestureState = GestureState.STATE_IDLE;
    }

    /**
     * While locked, taps and long presses skip the clickable-child check and always go to the
     * callback.
     */
    public final void lock() {
        this.swipeLocked = true;
    }

    public final void unlock() {
        this.swipeLocked = false;
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent ev) {
        // Without a callback nothing is intercepted.
        if (this.callback == null) {
            return false;
        }

        int action = ev.getActionMasked();
        // The target is chosen only on DOWN with no view held, so every later event of the gesture
        // refers to the same item.
        if (action == MotionEvent.ACTION_DOWN && this.touchedView == null) {
            this.touchedView = view.findChildViewUnder(ev.getX(), ev.getY());
            if (this.touchedView != null) {
                View dateStampView = touchedView.findViewById(R.id.chat_item_timestamp);
                this.timestampOffset = (dateStampView != null) ? dateStampView.getHeight() : 0;
            } else if (this.timestampOffset > 0) {
                this.touchedView = view.findChildViewUnder(ev.getX(), ev.getY()+this.timestampOffset);
            }
            this.touchedPosition = view.getChildLayoutPosition(this.touchedView);
        }
        if (this.touchedView != null) {
            // Every event of a held gesture feeds the detector, which sets swiping and
            // gestureState through the callbacks below.
            this.gestureDetector.onTouchEvent(ev);
            // MOVE is intercepted only after onScroll accepted a swipe, so the list keeps
            // scrolling until then.
            if (action == MotionEvent.ACTION_MOVE) {
                if (this.swiping) {
                    return true;
                } else {
                    return false;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // On UP after a tap, a clickable child or a URL under the finger keeps the tap.
                // Otherwise the tap is reported through onSwipeCompleted and consumed.
                if (this.gestureState != 0 && this.gestureState == GestureState.STATE_TAPPED) {
                    float rawX = ev.getRawX();
                    float rawY = ev.getRawY();
                    boolean swipeDisallowed = !this.swipeLocked &&
                            hasMatchingTarget(this.touchedView, new TappableTargetFilter(this, rawX, rawY), rawX, rawY);
                    if (swipeDisallowed) {
                        this.reset();
                        return false;
                    } else {
                        this.callback.onSwipeCompleted(ev, this.touchedView, this.touchedPosition);
                        this.reset();
                        return true;
                    }
                } else {
                    // Any other UP ends the gesture without reporting it.
                    this.reset();
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                this.reset();
            }
        }
        return false;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Nothing to do.
    }

    @Override
    public final void onTouchEvent(RecyclerView view, MotionEvent event) {
        int action = event.getActionMasked();
        // Once intercepted, UP or CANCEL ends the swipe. The callback gets onSwipeCancelled here, and reset
        // calls it again if a view is still held.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Notify the callback if a swipe was in progress.
            if (this.callback != null && this.swiping) {
                this.callback.onSwipeCancelled();
            }
            this.reset();
        } else {
            this.gestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (this.callback == null || this.touchedView == null || !this.callback.isSwipeEnabled()) {
            return false;
        }
        // An accepted move marks the gesture as swiping so later MOVEs are intercepted. A rejected
        // move resets and drops the held view until the next DOWN, yet still consumes the scroll.
        if (this.callback.onSwipeMove(e1, e2, this.touchedView, this.touchedPosition, distanceX, distanceY)) {
            this.swiping = true;
            return true;
        } else {
            this.reset();
            return true;
        }
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        if (this.callback == null) {
            return;
        }
        float rawX = e.getRawX();
        float rawY = e.getRawY();
        // The long press goes to the callback unless a long-clickable child or a URL text is under
        // the finger. The reset that follows keeps the later UP from also counting as a tap.
        boolean allowed = this.swipeLocked ||
                !hasMatchingTarget(this.touchedView, new LongPressTargetFilter(this, rawX, rawY), rawX, rawY);
        if (allowed) {
            this.gestureState = GestureState.STATE_LONG_PRESSED;
            this.callback.onItemLongPress(this.touchedView, this.touchedPosition);
            this.reset();
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Single and double taps both mark the gesture as a tap; onInterceptTouchEvent checks this
        // on UP.
        this.gestureState = GestureState.STATE_TAPPED;
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        this.gestureState = GestureState.STATE_TAPPED;
        return true;
    }

    /**
     * Interface that defines an action that may occur on a view.
     */
    interface TargetFilter {
        /**
         * Returns information whether given view matches an internal filter set to check
         * whether this view is targeted.
         *
         * @param view view to verify.
         * @return true if view is targeted, false otherwise.
         */
        boolean matches(View view);
    }
}
