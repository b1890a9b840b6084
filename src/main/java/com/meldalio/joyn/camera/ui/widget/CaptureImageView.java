/*
 * Draws a tinted filled circle with a two-part ring on top. The ring is an arc in the theme color,
 * sweeping clockwise from twelve o'clock for the share progress/max, and a white arc covering the
 * rest. Every constructor calls initPaints to build the paints and the dp-based sizes. setProgress
 * and setProgressFraction clamp the value to max and invalidate, while setMax only stores the
 * bound.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Capture button that draws a circular progress ring around a filled background.
 */
public class CaptureImageView extends AppCompatImageView {

    private long max;
    private long progress;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint ringPaint;
    private float strokeWidth;
    private float arcInset;
    private RectF arcBounds;

    public CaptureImageView(Context context) {
        super(context);
        initPaints(context);
    }

    public CaptureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CaptureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        int color = ViewUtils.resolveThemeAttr(context, R.attr.customPrimaryColor);
        strokeWidth = ViewUtils.dpToPx(context, 4F);
        arcInset = ViewUtils.dpToPx(context, 1F);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(color);
        // 232 of 255, so the background is about 91% opaque.
        backgroundPaint.setAlpha(232);
        backgroundPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        // Copies the ring's stroke width, stroke style and anti-aliasing, and changes only the
        // color.
        progressPaint = new Paint(ringPaint);
        progressPaint.setColor(color);

        progress = 0;
    }

    public final void setProgressFraction(float fraction) {
        // The cast truncates to whole units, and anything above max is clamped. With max 9, a
        // fraction of 0.5 gives 4 and a fraction of 1.5 gives 9.
        progress = Math.min((int) (fraction * max), max);
        invalidate();
    }

    public final void setProgress(long progress) {
        this.progress = Math.min(progress, max);
        invalidate();
    }

    public final void setMax(long max) {
        // This neither invalidates nor re-clamps progress. Set max before progress, because a
        // positive progress set while max is 0 is clamped to 0.
        this.max = max;
    }

    public final long getMax() {
        return max;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (arcBounds == null) {
            // Insets the arc by half of the stroke plus margin so the stroke stays inside the
            // view. With a 4dp stroke and 1dp inset at density 2, the offset is (8+2)/2 = 5px. The
            // bounds are built on the first draw and reused after that.
            float offset = (strokeWidth + arcInset) / 2f;
            arcBounds = new RectF(offset, offset, getWidth() - offset, getHeight() - offset);
        }
        // For example, progress 30 of max 120 gives a 90-degree colored sweep.
        float progressDegrees = ((float) progress / max) * 360f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, backgroundPaint);
        canvas.drawArc(arcBounds, 270f, progressDegrees, false, progressPaint);
        // The white arc starts where the colored arc ends and sweeps the remaining angle, so
        // together they always cover 360 degrees. The modulo keeps the start at 270 when progress
        // is full and the white sweep is 0.
        canvas.drawArc(arcBounds, 270f + (progressDegrees % 360), 360f - progressDegrees, false, ringPaint);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
