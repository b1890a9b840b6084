/*
 * Extends ScrollView to record the vertical scroll offset and the last scroll direction, and to
 * stop scrolling at the top edge so that further downward drags can be offered to a parent.
 * onInterceptTouchEvent marks that a gesture has started. onScrollChanged updates the offset and
 * the direction. onTouchEvent tracks the change between moves, pins the view at zero and may post
 * a rewritten event to the parent through TouchDispatchTask. The two offsets survive recreation
 * through SavedState, and all tracking is skipped while scrollListener is null.
 */
package com.meldalio.observableviews;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView that tracks its vertical scroll position and direction and can hand
 * touch gestures past the top edge over to its parent.
 */
public class ObservableScrollView extends ScrollView {
    /**
     * While this is null, the touch and scroll overrides skip all tracking and only delegate to
     * ScrollView.
     */
    private ScrollListener scrollListener;
    /**
     * Every constructor sets this to true; when it is false, onTouchEvent consumes every event
     * without scrolling.
     */
    private boolean scrollEnabled;
    /**
     * Holds the offset seen at the last scroll change; the next change is compared with it to pick
     * a direction.
     */
    private int previousScrollY;
    private int currentScrollY;
    private int scrollDirection;
    /**
     * Set on ACTION_DOWN and cleared by the next scroll change that reaches onScrollChanged.
     */
    private boolean pendingScroll;
    private boolean touchActive;
    /**
     * Once a parent has taken the gesture, this stays true until UP or CANCEL, so later moves past
     * the top return false without asking the parent again.
     */
    private boolean interceptedByParent;
    private ViewGroup parentOverride;
    /**
     * Sum of the deltas over moves made at the top edge. A positive total means the finger is
     * still below where the pull started.
     */
    private int accumulatedDelta;
    /**
     * Copy of the previous MOVE event, used to compute each move's vertical delta; it is null
     * between gestures.
     */
    private MotionEvent lastTouchEvent;

    public ObservableScrollView(Context context) {
        super(context);
        scrollEnabled = true;
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = true;
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is handled here; the decision to intercept is left entirely to
        // ScrollView.
        if (null != this.scrollListener) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchActive = true;
                    this.pendingScroll = true;
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState; any other Parcelable type
        // throws ClassCastException.
        SavedState savedState = (SavedState) state;

        this.previousScrollY = savedState.savedPreviousScrollY;
        this.currentScrollY = savedState.savedScrollY;

        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);

        // scrollDirection is not saved, so after recreation it starts again from its initial field
        // value.
        savedState.savedPreviousScrollY = previousScrollY;
        savedState.savedScrollY = currentScrollY;

        return savedState;
    }

    @Override
    protected void onScrollChanged(int currentY, int currentX, int previousY, int previousX) {
        super.onScrollChanged(currentY, currentX, previousY, previousX);

        if (null != this.scrollListener) {
            this.currentScrollY = currentX;

            if (this.pendingScroll) {
                this.pendingScroll = false;
            }

            // The direction is taken from the offset stored at the last change; equal offsets
            // leave the direction unchanged. For example, 120 after 80 gives DOWN, and 50 after 80
            // gives UP.
            if (this.previousScrollY < currentX) {
                this.scrollDirection = ScrollDirection.DOWN;
            }
            else if (currentX < this.previousScrollY) {
                this.scrollDirection = ScrollDirection.UP;
            }

            this.previousScrollY = currentX;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return true;
        }

        if (null != this.scrollListener) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    // On the first move of a gesture the event is compared with itself, so deltaY
                    // is 0.
                    if (null == this.lastTouchEvent) {
                        this.lastTouchEvent = ev;
                    }

                    float deltaY = ev.getY() - this.lastTouchEvent.getY();
                    // A copy is kept because the framework may reuse the delivered event object
                    // after dispatch.
                    this.lastTouchEvent = MotionEvent.obtainNoHistory(ev);

                    // This is true when the move would scroll to or past the top. For example, at
                    // offset 10 a downward move of 15 gives 10 - 15 = -5, so the view is pinned at
                    // 0 and the drag is handled here.
                    if (0 >= (currentScrollY - deltaY)) {
                        if (0 != currentScrollY) {
                            setScrollY(0);
                        }

                        // The compound assignment truncates the float sum back to int.
                        this.accumulatedDelta += deltaY;
                        if (interceptedByParent) {
                            return false;
                        }

                        //Compute the offset of this view inside the target parent
                        float dx = 0;
                        float dy = 0;
                        View tmp = this;

                        // With no override set, getParent is cast, so the parent must be a
                        // ViewGroup.
                        ViewGroup target = null == this.parentOverride ? (ViewGroup) getParent() : this.parentOverride;
                        // Adds each view's position minus its scroll, moving the event into target
                        // coordinates. For example, at top 40 inside a child at top 100, dy is
                        // 140, so y 20 becomes 160. The walk also stops at a null parent.
                        while (null != tmp && tmp != target) {
                            dx += tmp.getLeft() - tmp.getScrollX();
                            dy += tmp.getTop() - tmp.getScrollY();
                            tmp = (View) tmp.getParent();
                        }
                        MotionEvent cev = MotionEvent.obtainNoHistory(ev);
                        cev.offsetLocation(dx, dy);
                        if (target.onInterceptTouchEvent(cev)) {
                            interceptedByParent = true;
                            // The event is relabelled as DOWN so the target starts a fresh gesture
                            // at the finger's current position; posting delays delivery until this
                            // dispatch returns.
                            cev.setAction(MotionEvent.ACTION_DOWN);
                            post(new TouchDispatchTask(this, target, cev));
                            return false;
                        }

                        // The parent declined, so the move is consumed without scrolling and the
                        // view stays at 0.
                        return true;
                    }
                    else if (this.accumulatedDelta > 0) {
                        if (0 != currentScrollY) {
                            setScrollY(0);
                        }

                        this.accumulatedDelta += deltaY;
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resets the state kept for each gesture, then falls through so ScrollView
                    // finishes the gesture.
                    this.interceptedByParent = false;
                    this.touchActive = false;
                    this.accumulatedDelta = 0;
                    this.lastTouchEvent = null;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The two offsets are written after the superclass state and must be read back in that same
     * order.
     */
    static class SavedState extends View.BaseSavedState {
        public final static Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        int savedPreviousScrollY;
        int savedScrollY;

        private SavedState(Parcel in) {
            super(in);
            savedPreviousScrollY = in.readInt();
            savedScrollY = in.readInt();
        }

        // Package-visible entry point for the creator
        SavedState(Parcel in, byte marker) {
            this(in);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPreviousScrollY);
            dest.writeInt(savedScrollY);
        }
    }
}
