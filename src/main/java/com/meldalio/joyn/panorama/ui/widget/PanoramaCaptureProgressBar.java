/*
 * Draws a horizontal arrow whose tip marks capture progress, over a translucent band across the
 * middle of the view. Progress and maximum set the tip's x position. Tilt moves the arrow up or
 * down and shifts its colour from green through yellow to red. setProgress, setTilt and reset
 * invalidate the view; setMax does not, so a new maximum shows only on the next redraw.
 */
package com.meldalio.joyn.panorama.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.meldalio.joyn.R;

public class PanoramaCaptureProgressBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path arrowPath = new Path();

    private int max = 100;

    private int progress = 0;

    private int color = Color.argb(255, 0, 255, 0);

    /**
     * Tilt clamped to the range -1 to 1; onDraw uses it to scale the arrow's vertical shift.
     */
    private float tiltFactor;

    public PanoramaCaptureProgressBar(Context context) {
        super(context);
    }

    public PanoramaCaptureProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaCaptureProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanoramaCaptureProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void reset() {
        this.progress = 0;
        color = Color.argb(255, 0, 255, 0);
        invalidate();
    }

    public final void setMax(final int max) {
        this.max = max;
    }

    public final void setProgress(final int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     *
     * @param degrees
     *          Between 10 and -10 (everything larger or smaller will be max/min)
     */
    public final void setTilt(final int degrees) {
        float rawVal = degrees / 10.0f;
        if (rawVal > 1.0f) {
            rawVal = 1.0f;
        } else if (rawVal < -1.0f) {
            rawVal = -1.0f;
        }

        // For example, 3 degrees gives rawVal 0.3 and sat 0.6, so red is 255 and green is
        // round(0.4*2*255) = 204. 2 degrees gives red 204 and green 255. A tilt of 5 degrees or
        // more in either direction gives pure red, and 0 degrees gives pure green.
        final float sat = Math.min(Math.abs(rawVal) * 2, 1.0f);
        final int red = sat > 0.5f ? 255 : Math.round(sat * 2f * 255f);
        final int green = sat < 0.5f ? 255 : Math.round((1f - sat) * 2f * 255f);
        color = Color.argb(255, red, green, 0);

        this.tiltFactor = rawVal;

        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // setColor also sets alpha from the colour itself, so the band's alpha of 64 must be
        // applied after it.
        paint.setAlpha(64);

        // The calculation uses integer arithmetic. For example, width 1080, progress 180 and max
        // 360 put the tip at x 540.
        final float progressBarMark = canvas.getWidth() * progress / max;

        final float arrowCornerOffset = progressBarMark - getResources().getDimension(R.dimen.pano_capturing_arrow_corner_diff);
        final float arrowHeight = getResources().getDimension(R.dimen.pano_capturing_arrow_height);
        // A tilt factor of 1 or -1 shifts the arrow by half the view height, which puts its centre
        // line on the bottom or top edge; positive tilt moves it down.
        final float arrowVerticalOffset = canvas.getHeight() * (tiltFactor / 2.0f);
        final float centerHeight = canvas.getHeight() / 2;

        final float topArrowPoint = centerHeight + arrowVerticalOffset - arrowHeight / 2;
        final float bottomArrowPoint = centerHeight + arrowVerticalOffset + arrowHeight / 2;

        // Translucent band across the full width, centered vertically
        canvas.drawRect(0, canvas.getHeight() / 2 - arrowHeight / 2,
                canvas.getWidth(), canvas.getHeight() / 2 + arrowHeight / 2, paint);

        paint.setAlpha(255);

        // The reused path is reset each frame. It traces a bar from the left edge to the corner
        // offset, closed by a point whose apex sits at the progress mark.
        arrowPath.reset();
        arrowPath.moveTo(0, topArrowPoint);
        arrowPath.lineTo(arrowCornerOffset, topArrowPoint);
        arrowPath.lineTo(progressBarMark, centerHeight + arrowVerticalOffset);
        arrowPath.lineTo(arrowCornerOffset, bottomArrowPoint);
        arrowPath.lineTo(0, bottomArrowPoint);
        arrowPath.lineTo(0, topArrowPoint);

        canvas.drawPath(arrowPath, paint);
    }
}
