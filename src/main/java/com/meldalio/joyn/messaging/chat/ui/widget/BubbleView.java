/*
 * Base layout for chat bubbles. It masks its children to a rounded rectangle with an optional tail
 * and can play a pop-in entry animation. onLayout records the bounds and rebuilds the path,
 * onMeasure adds the tail height, and dispatchDraw draws the children and then composites the path
 * over them. The outgoing flag picks the tail side and the animation pivot. Alpha is kept as a
 * 0..255 int applied to the paint rather than to the view itself.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.meldalio.joyn.R;

public abstract class BubbleView extends RelativeLayout {
    protected Path path = new Path();
    protected int shadowRadius = 9;
    protected PorterDuffXfermode xfermode;
    protected boolean outgoing;
    protected boolean tailEnabled;
    protected int alpha = 255;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bounds;
    private int borderRadius;
    private int tailStart;
    private int tailHeight;
    private int tailWidth;
    /**
     * Bit 1 marks an entry animation that waits for the next layout.
     */
    private int pendingFlags;
    private AnimatorSet animatorSet;
    private AnimatorListenerAdapter endListener;

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initAttributes runs before the radius and tail dimensions below are loaded.
        initAttributes(attrs, defStyle);

        borderRadius = context.getResources().getDimensionPixelSize(R.dimen.bubble_border_radius);
        tailStart = context.getResources().getDimensionPixelSize(R.dimen.bubble_tail_start);
        tailHeight = context.getResources().getDimensionPixelSize(R.dimen.bubble_tail_height);
        tailWidth = context.getResources().getDimensionPixelSize(R.dimen.bubble_tail_width);

        // The hardware layer gives the view its own offscreen buffer. The transfer mode in
        // dispatchDraw therefore combines with this bubble's children only, not with what lies
        // behind the bubble.
        this.setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    private void drawTail(int startX, int startY, int midX, int endX) {
        // Adds a closed tail shape. It runs from the rectangle's bottom edge at startX straight
        // down to the view's bottom, then curves back to endX on the edge with its control point
        // at (midX, startY). For an outgoing bubble with right 300, bottom 120, tailStart 20,
        // tailHeight 10 and tailWidth 16, the tail spans x 280 to 264 and y 110 to 120.
        path.moveTo(startX, startY);
        path.lineTo(startX, bounds.bottom);
        path.quadTo(midX, startY, endX, startY);
        path.close();
    }

    private void updatePath() {
        if (bounds == null) {
            return;
        }

        // With a tail, the rectangle stops tailHeight above the bottom, leaving the room that
        // adjustMeasuredHeight added.
        RectF rect = tailEnabled ? new RectF(
                bounds.left, bounds.top,
                bounds.right, bounds.bottom - tailHeight
        ) : new RectF(
                bounds.left, bounds.top,
                bounds.right, bounds.bottom
        );

        path = new Path();

        // Outgoing bubbles put the tail near the right edge, extending leftward; incoming bubbles
        // put it near the left edge, extending rightward.
        if (outgoing) {
            if (tailEnabled) {
                int startX = bounds.right - tailStart;
                int startY = bounds.bottom - tailHeight;
                int midX = bounds.right - tailStart - tailWidth / 2;
                int endX = bounds.right - tailStart - tailWidth;
                drawTail(startX, startY, midX, endX);
            }
        } else {
            if (tailEnabled) {
                int startX = bounds.left + tailStart;
                int startY = bounds.bottom - tailHeight;
                int midX = bounds.left + tailStart + tailWidth / 2;
                int endX = bounds.left + tailStart + tailWidth;
                drawTail(startX, startY, midX, endX);
            }
        }

        path.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
    }

    protected abstract void initAttributes(AttributeSet attrs, int defStyle);

    /**
     * Reuses the shared paint unless a new one is requested. A new Paint has no transfer mode,
     * which dispatchDraw sets again on every draw. The current alpha is applied in both cases.
     */
    protected Paint obtainPaint(boolean newInstance) {
        if (newInstance || paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setAlpha(alpha);
        return paint;
    }

    protected PorterDuffXfermode createXfermode() {
        return new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    }

    public boolean hitTest(float x, float y) {
        return false;
    }

    public final boolean isOutgoing() {
        return outgoing;
    }

    public final void enableTail() {
        tailEnabled = true;
        updatePath();
    }

    public final void disableTail() {
        tailEnabled = false;
        updatePath();
    }

    public final void setShadowRadius(int r) {
        if (r != shadowRadius) {
            shadowRadius = r;
            paint = obtainPaint(true);
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        if (getChildCount() <= 0) {
            super.dispatchDraw(canvas);
            return;
        }

        paint = obtainPaint(false);

        if (paint != null) {
            canvas.save();
            super.dispatchDraw(canvas);
            // DST_ATOP keeps the children only where the path covers them and fills the uncovered
            // parts of the path with the paint, so content outside the bubble shape is cut away.
            paint.setXfermode(xfermode != null ? xfermode : createXfermode());
            canvas.drawPath(path, paint);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    protected final void drawSuperContent(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    protected void adjustMeasuredHeight() {
        if (tailEnabled) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + tailHeight);
        }
    }

    public final void scheduleEntryAnimation() {
        pendingFlags |= 1;
    }

    public final boolean isTailEnabled() {
        return tailEnabled;
    }

    @Override
    public float getAlpha() {
        // Reports the stored 0..255 value as a fraction; 128 gives about 0.5.
        return alpha / 255f;
    }

    public boolean shouldClipContent() {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The path is rebuilt only on the first layout or when the layout changed, using bounds
        // relative to the view.
        if (bounds == null || changed) {
            bounds = new Rect(0, 0, r - l, b - t);
            updatePath();
        }

        // Starts the animation only when one is pending and no earlier set is running; otherwise
        // the request stays pending for a later layout. The bit is cleared first so later layouts
        // do not restart the animation.
        if ((pendingFlags & 1) == 1 && ((animatorSet != null && animatorSet.isRunning()) == false || ((pendingFlags & 1) == 0))) {
            pendingFlags = pendingFlags & ~1;

            AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
            DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

            // Scaling starts at 0 around the side the bubble is anchored to: the right edge for
            // outgoing bubbles, the left edge for incoming ones, at mid height.
            setScaleX(0);
            setScaleY(0);

            setPivotX(outgoing ? getWidth() : 0);
            setPivotY(getHeight() / 2);

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, View.SCALE_X, 0f, 0.64f);
            animator1.setDuration(134);
            animator1.setInterpolator(accelerateInterpolator);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0f, 0.64f);
            animator2.setDuration(134);
            animator2.setInterpolator(accelerateInterpolator);

            ObjectAnimator animator3 = ObjectAnimator.ofFloat(this, View.SCALE_X, 0.64f, 1.05f);
            animator3.setDuration(66);
            animator3.setInterpolator(decelerateInterpolator);

            ObjectAnimator animator4 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.64f, 1.05f);
            animator4.setDuration(66);
            animator4.setInterpolator(decelerateInterpolator);

            ObjectAnimator animator5 = ObjectAnimator.ofFloat(this, View.SCALE_X, 1.05f, 1f);
            animator5.setDuration(134);

            ObjectAnimator animator6 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1.05f, 1f);
            animator6.setDuration(134);

            // A held end listener is attached only for outgoing bubbles. It goes on the last Y
            // step, so it fires when the whole set finishes.
            if (endListener != null && outgoing) {
                animator6.addListener(endListener);
            }

            animatorSet = new AnimatorSet();
            // Three steps run in sequence. First 0 to 0.64 over 134 ms accelerating, then 0.64 to
            // 1.05 over 66 ms decelerating, then back to 1 over 134 ms, for 334 ms in all.
            animatorSet.play(animator1).with(animator2);
            animatorSet.play(animator3).with(animator4).after(animator1);
            animatorSet.play(animator5).with(animator6).after(animator3);
            animatorSet.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        adjustMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint = obtainPaint(true);
    }

    @Override
    public void setAlpha(float value) {
        // Truncates to an int, so 0.5 becomes 127. The View's own alpha is left unchanged; only
        // the bubble paint and the redraw use the value.
        int a = (int) (value * 255f);
        if (alpha != a) {
            alpha = a;
            paint = obtainPaint(false);
            invalidate();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        paint = obtainPaint(true);
    }
}
