/*
 * Spins a progress wheel with a ValueAnimator that runs 0 to 100 every second, repeating until
 * cancelled, while the view is attached and visible. Attaching, or becoming visible, starts it;
 * detaching, or any other visibility, stops it. The update and repeat listeners receive this view.
 * onDraw paints the background rectangle and a filled wedge from the inherited progress value.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Progress wheel that animates continuously while it is attached and visible.
 *
 */
public class LoadingWheelView extends ProgressWheelView {

    private ValueAnimator animator;
    boolean indeterminate = false;

    public LoadingWheelView(Context context) {
        super(context);
    }

    public LoadingWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startAnimation() {
        // This guard keeps the attach and visibility callbacks from starting a second animator.
        if (animator != null && animator.isRunning()) return;

        animator = ValueAnimator.ofInt(0, 100);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new WheelAnimatorUpdateListener(this));
        animator.addListener(new WheelRepeatListener(this));
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected final void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        // drawArc measures 0 degrees from 3 o'clock; rotating by -90 moves the start to 12
        // o'clock.
        setRotation(-90);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(progressRect, emptyPaint);

        float startAngle = 0.0f;
        // Example: at progress 25 the determinate case gives start 0 and sweep 90. When
        // indeterminate, it gives start 90 and sweep 270, so the wedge runs from the moving start
        // to the full circle.
        if (indeterminate)
            startAngle = progress / 100f * 360;

        final float sweepAngle = indeterminate ? 360 - startAngle : progress / 100f * 360;
        canvas.drawArc(progressRect, startAngle, sweepAngle, true, progressPaint);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE)
            startAnimation();
        else
            stopAnimation();
    }
}
