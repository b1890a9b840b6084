/*
 * Zooms and pans the first child of a frame layout. Every touch goes to a ViewDragHelper for
 * panning, to a GestureDetector whose double tap toggles between scale 1 and maxScale, and to a
 * ScaleGestureDetector for pinching. applyScale is the one place that sets the child's scale and
 * notifies the zoom listener. Panning is clamped to the area the scaled child covers.
 */
package com.meldalio.rcslib.ui.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout {

    public interface OnZoomChangeListener {
        void onZoomedIn();

        void onZoomedOut();
    }

    private float maxScale = 2.7f;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new PinchScaleListener());
    private OnZoomChangeListener zoomListener;
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new DoubleTapGestureListener());
    /**
     * Sensitivity 2 makes the helper start a drag after half the usual touch slop.
     */
    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, 2f, new PanDragCallback());

    private final class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            // When the condition below holds, multiplies the current scale by this step's factor
            // and passes the clamped product to applyScale; returning true makes the next factor
            // relative to this event.
            float s = ZoomLayout.this.scale;
            float sf = detector.getScaleFactor();

            if (s == 1f || Math.signum(sf) == Math.signum(s)) {
                float _scale = s * sf;
                _scale = Math.max(maxScale, Math.min(_scale, Math.min(maxScale * 2, 4f)));
                applyScale(_scale);
            }

            return true;
        }

    }

    /**
     * Sets the child's X and Y scale and requests layout; returns false with no change when there
     * is no child or the scale is unchanged, so a repeated value triggers no listener call.
     */
    private boolean applyScale(float scale) {
        View contentView = getChildAt(0);

        if (contentView != null) {
            if (scale == this.scale) {
                return false;
            }

            // Only exact values count: reaching maxScale reports zoomed in, reaching 1 reports
            // zoomed out, and scales in between report nothing; if maxScale is 1, scale 1 reports
            // zoomed in.
            boolean isZoomedIn = scale == maxScale;
            boolean isZoomedOut = !isZoomedIn && scale == 1f;

            this.scale = scale;
            contentView.setScaleX(scale);
            contentView.setScaleY(scale);
            requestLayout();

            if (isZoomedIn || isZoomedOut) {
                if (zoomListener != null) {
                    if (isZoomedIn) {
                        zoomListener.onZoomedIn();
                    } else {
                        zoomListener.onZoomedOut();
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * With maxScale 2.7, scale 1 goes to 2.7, and 2.7 or more goes back to 1.
     */
    public final void toggleZoom() {
        applyScale(this.scale >= maxScale ? 1f : maxScale);
    }

    private final class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            toggleZoom();
            return true;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    private final class PanDragCallback extends ViewDragHelper.Callback {

        @Override
        public final int clampViewPositionVertical(View child, int top, int dy) {
            // At scale 1 or less, top - dy is the child's current top, so the child does not move.
            if (ZoomLayout.this.scale <= 1f) {
                return top - dy;
            }

            // Keep the scaled child within the area it covers
            int y = (int) (((child.getHeight() - child.getHeight() / ZoomLayout.this.scale) / 2f * ZoomLayout.this.scale));
            // The lower bound is the parent height minus the child height minus y, which is -y
            // when the child fills the parent.
            return Math.min(Math.max(top, ZoomLayout.this.getHeight() - child.getHeight() - y), y);
        }

        @Override
        public final int clampViewPositionHorizontal(View child, int left, int dx) {
            if (ZoomLayout.this.scale <= 1f) {
                return left - dx;
            }

            // Keep the scaled child within the area it covers
            int x = (int) (((child.getWidth() - child.getWidth() / ZoomLayout.this.scale) / 2f * ZoomLayout.this.scale));
            // x is width times (scale - 1) / 2: width 1000 at scale 2 gives 500, so the left edge
            // stays within [-500, 500], the overflow on each side.
            return Math.min(Math.max(left, -x), x);
        }

        @Override
        public final boolean tryCaptureView(View child, int pointerId) {
            return ZoomLayout.this.getChildAt(0) == child;
        }

    }

    /**
     * Keeps the value within [1, 4]; for example, 5 becomes 4 and 0.5 becomes 1.
     */
    public final void setMaxScale(float scale) {
        if (scale <= 1f) {
            this.maxScale = 1f;
        } else if (scale >= 4f) {
            this.maxScale = 4f;
        } else {
            this.maxScale = scale;
        }
    }

    public final void setZoomChangeListener(OnZoomChangeListener listener) {
        this.zoomListener = listener;
    }


    public ZoomLayout(Context context) {
        super(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Gesture finished: stop any ongoing drag
            this.dragHelper.cancel();
            return false;
        }

        return this.dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches all three handlers, and returning true keeps the rest of the gesture
        // coming to this view.
        this.dragHelper.processTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);
        this.scaleDetector.onTouchEvent(event);

        return true;
    }
}
