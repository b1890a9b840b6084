/*
 * Extends ViewPager so that dragging past the first or last page shifts that edge page sideways,
 * and can fade it, instead of stopping dead, then animates it back on release. onTouchEvent turns
 * finger travel beyond the scroll bounds into a pull fraction stored in OverscrollState. setPull
 * invalidates every child, and getChildStaticTransformation reads the pull to move the edge page
 * by up to overscrollTranslation pixels. On ACTION_UP or ACTION_CANCEL, release animates the pull
 * back to zero over a time proportional to its size. Static accessors expose private fields to
 * other classes; isOverscrolling depends on currentPage, which the shown code writes only through
 * setCurrentPage.
 */
package com.meldalio.rcslib.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.meldalio.rcslib.R;

public final class BounceBackViewPager extends ViewPager {

    public static final Companion companion = new Companion((byte) 0);
    /**
     * Page index compared against 0 and the adapter's last index to decide which edge may report
     * an overscroll.
     */
    private int currentPage;
    private int overscrollDuration;
    private float overscrollTranslation;
    /**
     * While nonzero, ACTION_MOVE stops computing pull and instead rebases lastTouchX on every
     * move; written only by setPullOffset.
     */
    private float pullOffset;
    private boolean fadeOutEnabled;
    /**
     * Id of the pointer whose x drives the pull; -1 after ACTION_UP or ACTION_CANCEL, which blocks
     * new overscroll until the next down.
     */
    private int activePointerId;
    /**
     * X of the tracked pointer at the last down or pointer switch; move deltas are measured from
     * it.
     */
    private float lastTouchX;
    /**
     * Paging slop in pixels, taken off the overscroll distance so a drag just past an edge yields
     * a smaller pull.
     */
    private final int touchSlop;
    private final OverscrollState overscrollState = new OverscrollState();
    private final Camera camera = new Camera();

    public BounceBackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without this the framework never calls getChildStaticTransformation, so edge pages would
        // not move.
        setStaticTransformationsEnabled(true);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();

        // Without attributes, translation and duration stay 0 and fading stays off, so the edge
        // page does not shift and the release animation lasts 0 ms.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BounceBackViewPager);
            overscrollTranslation = typedArray.getDimension(R.styleable.BounceBackViewPager_overscroll_translation, 150f);
            overscrollDuration = typedArray.getInt(R.styleable.BounceBackViewPager_overscroll_animation_duration, 400);
            fadeOutEnabled = typedArray.getBoolean(R.styleable.BounceBackViewPager_fadeout_transition, false);
            typedArray.recycle();
        }

        addOnPageChangeListener(new BounceBackPageListener(this));

        if (fadeOutEnabled) {
            // The true argument asks the pager to draw pages in reverse order.
            setPageTransformer(true, FadePageTransformer.instance);
        }
    }

    public static final int getCurrentPage(BounceBackViewPager pager) {
        return pager.currentPage;
    }

    public static final void setPullOffset(BounceBackViewPager pager, float pullOffset) {
        pager.pullOffset = pullOffset;
    }

    public static final void setCurrentPage(BounceBackViewPager pager, int currentPage) {
        pager.currentPage = currentPage;
    }

    /**
     * Redrawing each child makes the framework call getChildStaticTransformation again with the
     * new pull.
     */
    public static final void invalidateChildren(BounceBackViewPager pager) {
        int childCount = pager.getChildCount();
        for (int index = 0; index < childCount; index++) {
            pager.getChildAt(index).invalidate();
        }
    }

    public static final int getOverscrollDuration(BounceBackViewPager pager) {
        return pager.overscrollDuration;
    }

    @Override
    protected final boolean getChildStaticTransformation(View child, Transformation t) {
        // A zero width would divide by zero below, so such a child is drawn untransformed.
        if (child.getWidth() == 0) {
            return false;
        }
        // Page index from position, assuming pages sit at multiples of the child width: left 2160
        // with width 1080 gives page 2.
        int pageLeft = child.getLeft() / child.getWidth();

        boolean isEdgePage;
        int itemCount;
        if (pageLeft == 0) {
            isEdgePage = true;
        } else {
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                itemCount = adapter.getCount();
            } else {
                // With no adapter the last index is 0, which page 0 already matched, so no nonzero
                // page counts as an edge.
                itemCount = 1;
            }
            if (pageLeft == (itemCount - 1)) {
                isEdgePage = true;
            } else {
                isEdgePage = false;
            }
        }

        // Only the first or last page moves, and only while isOverscrolling reports a pull toward
        // that edge.
        if (overscrollState.isOverscrolling() && isEdgePage) {
            float centerX = getWidth() / 2;
            int centerY = getHeight() / 2;

            t.getMatrix().reset();

            Camera camera = this.camera;

            // Calculate translate to predefined offset
            float targetOffsetX;
            // Clamp the pull to [-1, 1] so the shift never exceeds overscrollTranslation.
            if (overscrollState.getPull() > 0) {
                targetOffsetX = Math.min(overscrollState.getPull(), 1.0f);
            } else {
                targetOffsetX = Math.max(overscrollState.getPull(), -1.0f);
            }

            // Example: pull 0.4 with the default 150 px translation gives 60 px; the camera then
            // shifts by the negated value.
            float translateX = overscrollTranslation * targetOffsetX;

            camera.save();                              // Matrix stack
            camera.translate(-translateX, 0, 0);        // Translate along the horizontal axis only
            camera.getMatrix(t.getMatrix()); // Write transformation matrix to transformation matrix of view
            camera.restore();                           // Matrix stack

            t.getMatrix().preTranslate(-centerX, -centerY); // Pivot around the view's center
            t.getMatrix().postTranslate(centerX, centerY);  // Move back to the original position

            if (this.getChildCount() == 1) {
                // Force the newly applied transformation to be drawn
                this.invalidate();
            } else {
                child.invalidate();
            }

            if (fadeOutEnabled) {
                // Alpha is 1 minus the pull's magnitude: pull -0.3 gives 0.7.
                child.setAlpha(
                        overscrollState.getPull() > 0
                                ? 1 - overscrollState.getPull()
                                : 1 + overscrollState.getPull());
            }
            // True tells the framework to apply t when drawing this child.
            return true;
        }

        return false;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The baseline is recorded here because once ViewPager intercepts a gesture,
            // onTouchEvent never receives its ACTION_DOWN.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    activePointerId = ev.getPointerId(0);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    int index = ev.getActionIndex();
                    lastTouchX = ev.getX(index);
                    activePointerId = ev.getPointerId(index);
                    break;
            }

            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ignored) {
            // Ignore the gesture entirely if the pointer data is inconsistent.
            return false;
        } catch (ArrayIndexOutOfBoundsException ignored) {
            // Returning false means the pager does not intercept this event.
            return false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int pointerIndex;
        float pointerX;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                pointerX = ev.getX();
                lastTouchX = pointerX;
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                if (activePointerId != -1) {
                    pointerIndex = ev.findPointerIndex(activePointerId);

                    // The tracked pointer is absent from this event, so fall back to the first
                    // pointer and track it from now on.
                    if (pointerIndex == -1) {
                        pointerIndex = 0;
                        activePointerId = ev.getPointerId(0);
                    }

                    pointerX = ev.getX(pointerIndex);
                    // Positive when the finger moves left. While pullOffset is 0 lastTouchX is not
                    // updated, so dx is the total travel since the baseline, not the last step.
                    float dx = lastTouchX - pointerX;

                    final float scrollX = getScrollX();
                    int width = getWidth();
                    int pageWidth = width + getPageMargin();
                    int lastPage = 0;
                    PagerAdapter adapter = getAdapter();
                    if (adapter != null) {
                        lastPage = adapter.getCount() - 1;
                    }
                    int currentPage = getCurrentItem();

                    // Scroll limits one page either side of the current item; they equal 0 or
                    // lastPage * pageWidth only when the current item is within one page of that
                    // edge.
                    float leftBound = Math.max(0, (currentPage - 1) * pageWidth);
                    float rightBound = Math.min(currentPage + 1, lastPage) * pageWidth;
                    float targetScrollX = scrollX + dx;

                    // When the target lies inside both bounds, or a bound is not the outer edge,
                    // the pull keeps its previous value.
                    if (pullOffset == 0) {
                        if (targetScrollX < leftBound) {
                            if (leftBound == 0) {
                                // Example: finger moved right 200 px with slop 16 gives dx -200,
                                // over -184 and, on a 1080 px view, pull about -0.17.
                                float over = dx + touchSlop;
                                overscrollState.setPull(over / width);
                            }
                        } else if (targetScrollX > rightBound) {
                            if (rightBound == (lastPage * pageWidth)) {
                                // Example: last page at scrollX 4400 with dx 300 gives target
                                // 4700, over 284 and, on a 1080 px view, pull about 0.26.
                                float over = targetScrollX - rightBound - touchSlop;
                                overscrollState.setPull(over / width);
                            }
                        }
                    } else {
                        lastTouchX = pointerX;
                    }
                } else {
                    // no pointer - so do not start new overscroll
                    overscrollState.release();
                }

                // Returning early skips super.onTouchEvent, so ViewPager does not scroll while the
                // pull is shown.
                if (overscrollState.isOverscrolling()) {
                    // Consume the event while overscrolling
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerIndex = ev.getActionIndex();
                pointerX = ev.getX(pointerIndex);

                lastTouchX = pointerX;
                activePointerId = ev.getPointerId(pointerIndex);

                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Same value as getActionIndex: the index of the pointer that went up.
                int actionIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(actionIndex);

                if (pointerId == activePointerId) {
                    // If the tracked pointer lifted, hand tracking to another pointer and rebase
                    // lastTouchX so dx does not jump.
                    int newPointerIndex = actionIndex == 0 ? 1 : 0;
                    pointerX = ev.getX(newPointerIndex);

                    lastTouchX = pointerX;
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Blocks new overscroll on later moves until the next down; release animates any
                // pull back to 0.
                activePointerId = -1;
                overscrollState.release();
                break;
        }

        return super.onTouchEvent(ev);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The byte argument is unused; this only delegates to the private constructor.
         */
        public Companion(byte marker) {
            this();
        }
    }

    /** Holds the current overscroll amount and animates it back to zero on release. */
    final class OverscrollState {

        /**
         * Last return animation, kept so release can tell whether one is still running.
         */
        private Animator animator;
        /**
         * Pull as a fraction of view width: negative past the first page, positive past the last.
         */
        private float offset;

        public final float getPull() {
            return offset;
        }

        // Also used as the "pull" property by the release animation
        public final void setPull(float offset) {
            this.offset = offset;
            // Each frame of a drag or of the return animation thus re-runs
            // getChildStaticTransformation.
            BounceBackViewPager.invalidateChildren(BounceBackViewPager.this);
        }

        public final boolean isOverscrolling() {
            int lastPage = 1;

            // Left edge needs page 0 and a negative pull, right edge the adapter's last index and
            // a positive pull; with no adapter only the left edge can report true.
            if ((currentPage == 0) && (offset < 0)) {
                return true;
            } else {
                if (getAdapter() != null) {
                    PagerAdapter adapter = getAdapter();
                    if (adapter != null) {
                        lastPage = adapter.getCount();
                    }

                    if (lastPage - 1 == currentPage && (offset > 0)) {
                        return true;
                    }

                    return false;
                }
            }

            return false;
        }

        public final void release() {
            // With nothing running, start a return from the current pull; otherwise attach a
            // BounceBackAnimatorListener and cancel the running animation, leaving any follow-up
            // to that listener.
            if (animator == null || !animator.isRunning()) {
                animateBack();
            } else {
                if (animator != null) {
                    animator.addListener(new BounceBackAnimatorListener(this));
                }
                if (animator != null) {
                    animator.cancel();
                }
            }
        }

        private void animateBack() {
            // Animates the "pull" property, so each frame goes through setPull and redraws the
            // children.
            animator = ObjectAnimator.ofFloat(this, "pull", offset, 0f);

            if (animator != null) {
                animator.setInterpolator(new DecelerateInterpolator());
            }

            float scale = 0f;
            float distance = Math.abs(scale - offset);
            float deltaProcent = distance;

            if (animator != null) {
                // Duration scales with distance from 0: pull 0.25 with 400 ms lasts 100 ms, pull 0
                // lasts 0 ms, and a pull above 1 lasts longer than overscrollDuration.
                animator.setDuration((long) (deltaProcent * overscrollDuration));
            }

            if (animator != null) {
                animator.start();
            }
        }

        /**
         * Starts a new return animation directly, without the running check that release makes.
         */
        public void resetPull() {
            animateBack();
        }
    }

}
