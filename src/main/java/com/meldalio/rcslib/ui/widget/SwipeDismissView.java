/*
 * An abstract FrameLayout that inflates the layout a subclass names and lets the user drag it
 * sideways to dismiss it. onTouch starts tracking at ACTION_DOWN, and past the touch slop the view
 * follows the finger and fades. On ACTION_UP, a drag beyond a quarter of the width or a mostly
 * horizontal fling slides it off with a SwipeDismissAnimatorListener; otherwise it animates back.
 * initView enables right swipes, and left swipes need isSupportSwipeLeft. Dismissal reaches the
 * OnDismissListener through notifyListener, which dismiss() also calls directly.
 */
package com.meldalio.rcslib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

@SuppressWarnings("unused")
public abstract class SwipeDismissView extends FrameLayout implements View.OnTouchListener {

    /**
     * True from the first move past the slop until up or cancel, and only then does the view
     * follow the finger.
     */
    private boolean isSwiping;
    private int slop;
    /**
     * Raw screen x of the down event; raw coordinates are used because the view itself moves while
     * it is dragged.
     */
    private int downX;

    protected long animationDuration;
    protected boolean isSupportSwipeRight;
    protected boolean isSupportSwipeLeft;

    /**
     * Non-null only between a down and its up or cancel; the move, up and cancel cases ignore
     * events while it is null.
     */
    private VelocityTracker velocityTracker;
    private float maxFlingVelocity;
    private float minFlingVelocity;
    private GestureDetector gestureDetector;
    protected View.OnClickListener clickActionListener;



    public SwipeDismissView(Context context) {
        super(context);
        initView(context);
    }

    public SwipeDismissView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            // -1 is passed as defStyleAttr; initView as shown reads neither the attribute set nor
            // the style.
            initView(context, attrs, -1);
        }
    }

    public SwipeDismissView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()){
            initView(context, attrs, defStyleAttr);
        }

    }

    /**
     * Only stores the left-swipe flag; inflation and touch setup come from initView, which a
     * subclass can call.
     */
    public SwipeDismissView(final Context context, final boolean isSupportSwipeLeft) {
        super(context);
        this.isSupportSwipeLeft = isSupportSwipeLeft;
    }

    /**
     * this method manually moves the view back to its original position
     */
    public void backToPosition(){
        // Duration 0 makes the view jump back at once, and the null listener replaces any listener
        // set by an earlier slide-out.
        this.animate()
                .translationY(0)
                .translationX(0)
                .alpha(1)
                .setDuration(0)
                .setListener(null);
    }

    /**
     * manually notifies the listener that the view was dismissed
     */
    public void dismiss(){
        notifyListener();
    }

    protected abstract int getLayoutResId();

    protected final void initView(final Context context){
        initView(context, null, -1);
    }

    protected void initView(Context context, AttributeSet attributeSet, int defStyleAttr){

        // Right swipes are on for every view that runs initView, while left swipes keep whatever
        // value was set before.
        isSupportSwipeRight = true;

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this layout.
        inflater.inflate(getLayoutResId(), this, true);

        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        this.slop = viewConfiguration.getScaledTouchSlop();
        this.maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        this.minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();

        // This short animation time is used for every slide-out and return animation.
        this.animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        setOnTouchListener(this);

        this.gestureDetector = new GestureDetector(context, new SwipeDismissGestureListener(this));
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // The argument is ignored and this view is always registered as its own touch listener, so
        // no other listener can replace the swipe handling.
        super.setOnTouchListener(this);
    }

    /**
     * interface for the parent view to react on the swiped-out event
     */
    public interface OnDismissListener {
        void onDismiss(SwipeDismissView view);
    }

    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    protected void notifyListener(){
        if(onDismissListener != null){
            onDismissListener.onDismiss(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the tallest child that is not GONE, resolved against the spec; e.g.
        // children of 120 and 80 px give 120. The width comes from the spec.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int desiredHeight = 0;
        int childCount = getChildCount();
        for(int aChild = 0; aChild < childCount; aChild++){
            View child = getChildAt(aChild);
            if(child.getVisibility() != View.GONE){
                desiredHeight = Math.max(desiredHeight, child.getMeasuredHeight());
            }
        }

        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // With both directions off, it returns false and the touch listener does not consume the
        // event.
        if (!isSupportSwipeLeft && !isSupportSwipeRight) {
            return false;
        }

        // The detector sees every event first; its result is used on up to skip the snap-back
        // animation after a confirmed tap.
        boolean singleTapConfirmed = gestureDetector.onTouchEvent(motionEvent);

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) motionEvent.getRawX();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(motionEvent);
                // The down also goes to onTouchEvent so normal press and click handling starts;
                // returning true keeps the rest of the gesture coming here.
                onTouchEvent(motionEvent);
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                // A leftward move (deltaX <= 0) is only followed when left swipes are supported.
                if (deltaX > 0 || isSupportSwipeLeft) {
                    if (Math.abs(deltaX) > slop) {
                        isSwiping = true;
                        // Once a swipe starts, the parent can no longer intercept, and a cancel
                        // sent to onTouchEvent ends the press and click handling started at the
                        // down.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        // The cancel keeps the original pointer index in the action's
                        // pointer-index bits.
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    if (isSwiping) {
                        setTranslationX(deltaX);
                        // Alpha falls linearly with distance: width 400 and deltaX 100 gives 0.75,
                        // and 400 or more gives 0.
                        setAlpha(Math.max(0f, Math.min(1f, (getWidth() - Math.abs(deltaX)) / getWidth())));
                        return true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }

                // On cancel the view animates back to full opacity and its start position, and the
                // tracking state is reset.
                animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(animationDuration)
                        .setListener(null);
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                isSwiping = false;
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                // 1000 gives pixels per second, the same units as the scaled fling limits from
                // ViewConfiguration.
                velocityTracker.computeCurrentVelocity(1000);
                float deltaX = motionEvent.getRawX() - downX;
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());

                boolean dismiss = false;
                boolean dismissRight = false;
                // Integer quarter of the width; e.g. width 400 means a drag beyond 100 px
                // dismisses at any speed.
                if (Math.abs(deltaX) > getWidth() / 4) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX) {
                    dismiss = true;
                    dismissRight = (velocityTracker.getXVelocity() > 0);
                }

                // A left dismissal without left support falls to the snap-back branch instead.
                if (dismiss && (dismissRight || isSupportSwipeLeft)) {
                    animate()
                            .translationX(dismissRight ? getWidth() : -getWidth())
                            .alpha(0)
                            .setDuration(animationDuration)
                            .setListener(new SwipeDismissAnimatorListener(this));
                } else if (!singleTapConfirmed) {
                    animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(null);
                }

                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                // Execution falls through into default, so ACTION_UP returns false.
                isSwiping = false;
            }

            default: {
                return false;
            }
        }
        return false;
    }

}
