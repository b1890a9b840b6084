/*
 * Draws a brush stroke whose width follows the finger's speed. A touch-down allocates a private
 * bitmap and starts a path. Each move smooths the velocity and turns it into a width between 1 and
 * the chosen size. It then extends the path with a quadratic curve and paints it onto the stroke
 * bitmap, splitting it into tapered steps when the width changed by more than LINESIZE. draw()
 * copies that bitmap onto the target canvas, and after touch-up it releases the bitmap and
 * tracker.
 */
package com.meldalio.joyn.malmal.ui.widget.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.NonNull;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.meldalio.joyn.malmal.MalmalTool;

/** Tool that represents brush with thickness. */
public final class BrushTool extends FreehandStrokeView {
    private Paint fillPaint;
    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;

    /**
     * Minimum distance a move must cover to extend the curve; at zero, any move with real
     * coordinates passes.
     */
    private final float initialOffset = 0;
    /**
     * The chosen stroke width, kept as the upper bound of the speed-driven width.
     */
    private float sizeFactor;
    /**
     * Width of the previous segment; interpolation ramps from this toward the new width.
     */
    private float lastWidth = 1;
    /**
     * Smoothed speed of the last move in pixels per millisecond, reset to 0 when a stroke starts.
     */
    private float lastVelocity = 0;

    /** Velocity tracker for the brush width calculation. */
    private VelocityTracker velocityTracker;
    /**
     * Size of each stroke bitmap allocated by startStroke, fixed by the constructor arguments.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Size of the line segment in points.
     * <p>
     * Note: This value defines sensitivity of the width change. Smaller value - higher the sensitivity.
     */
    private final static float LINESIZE = 0.1f;

    /**
     * Starts with a null event so a stroke bitmap exists before the first touch; the velocity
     * tracker is obtained only on a real touch-down.
     */
    public BrushTool(final int width, final int height, final int size, final int color) {
        super();

        setStrokeWidth(size);
        setColor(color);
        bitmapWidth = width;
        bitmapHeight = height;
        startStroke(null);
    }

    @Override
    protected final Paint createPaint() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);
        paint.setPathEffect(new CornerPathEffect(10));

        return paint;
    }

    @Override
    public final void setStrokeWidth(final int width) {
        // Records the width as sizeFactor before the base class stores it, because the velocity
        // formula caps widths at this value.
        sizeFactor = width;
        super.setStrokeWidth(width);
    }

    @Override
    public final void draw(@NonNull final Canvas canvas) {
        // The stroke bitmap holds everything painted since touch-down and is copied whole onto the
        // target canvas on every draw.
        if (strokeBitmap != null) {
            canvas.drawBitmap(strokeBitmap, 0, 0, fillPaint);
        }

        // After touch-up the stroke has been copied to the target, so the bitmap and tracker are
        // released and the flag is cleared; the next touch-down allocates new ones.
        if (finished) {
            if (strokeCanvas != null) {
                strokeCanvas = null;
            }

            if (strokeBitmap != null) {
                strokeBitmap.recycle();
                strokeBitmap = null;
            }

            velocityTracker.recycle();
            velocityTracker = null;

            finished = false;
        }

        drawPoints(canvas);
    }

    @Override
    public final MalmalTool getStrokeModel() {
        return MalmalTool.Brush;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // smoothing weights for the velocity
        float fr = 0.1f; // weight of the current velocity
        float dir = 0.9f; // weight of the previous velocity
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(event);
                return true;

            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();

                final int ptrId = event.getPointerId(event.getActionIndex());

                // This is not so cheap... but seems to be OK
                velocityTracker.addMovement(event);
                // A unit of 1 gives pixels per millisecond, and a max of 1f caps each axis at 1
                // px/ms, so the raw speed is at most about 1.41.
                velocityTracker.computeCurrentVelocity(1, 1f);
                final float velocityX = Math.abs(VelocityTrackerCompat.getXVelocity(velocityTracker, ptrId));
                final float velocityY = Math.abs(VelocityTrackerCompat.getYVelocity(velocityTracker, ptrId));

                // Exponential smoothing: 10% of the new speed plus 90% of the last. From rest, a
                // steady 1 px/ms gives 0.1, then 0.19, then 0.271.
                final float V = (float)Math.sqrt(velocityX * velocityX + velocityY * velocityY) * fr + lastVelocity * dir;

                // Uses the velocity to get the width
                float gvw = 1.0f + (sizeFactor - 1.0f) * V;
                // Faster strokes draw wider. With size 10 and V = 0.19, gvw = 1 + 9 × 0.19 = 2.71,
                // and the clamp keeps the width within 1..size.
                float width = Math.max(Math.min(gvw, sizeFactor), 1);

                lastVelocity = V;

                final float dx = Math.abs(x - lastX);
                final float dy = Math.abs(y - lastY);

                // The move clears dotMode, so touch-up draws a curve instead of a single dot.
                if (dx >= initialOffset || dy >= initialOffset) {
                    dotMode = false;

                    // Curve intermediates point
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

                    // Measurements are 'expensive'...
                    if (!drawInterpolated(strokeCanvas, path, width, lastWidth)) {
                        float xc = (x + lastX) / 2;
                        float yc = (y + lastY) / 2;

                        drawSegment(strokeCanvas, path, width, lastX, lastY, xc, yc);

                        path.reset();
                        path.moveTo(xc, yc);
                    }

                    lastX = x;
                    lastY = y;
                }

                lastWidth = width;

                return true;
            case MotionEvent.ACTION_UP:
                // Completes the segment
                float xf = (event.getX() + lastX) / 2;
                float yf = (event.getY() + lastY) / 2;

                // Draws the last half-segment, up to the midpoint between the final event and the
                // previous point, at the last width; a tap with no move draws a dot here instead.
                drawSegment(strokeCanvas, path, lastWidth, lastX, lastY, xf, yf);

                finished = true;

                return true;
            default:
                return false;
        }
    }

    private void drawSegment(final Canvas segmentCanvas, final Path path2Draw, final float width,
            final float x, final float y, final float xf, final float yf) {
        path2Draw.quadTo(x, y, xf, yf);

        if (dotMode) {
            // Dot size for a tap with no movement, a quarter of the way from 1 to the chosen size:
            // size 9 gives 1 + 8 × 0.25 = 3.
            paint.setStrokeWidth(1.0f + (sizeFactor - 1.0f) * 0.25f);
            segmentCanvas.drawPoint(x, y, paint);
        } else {
            paint.setStrokeWidth(width);
            segmentCanvas.drawPath(path2Draw, paint);
        }
    }

    /**
     * Recycles the previous stroke bitmap, allocates a cleared one, and resets width, velocity and
     * dot mode. A null event leaves the tracker and path untouched and sets the last point to
     * zero.
     */
    private void startStroke(MotionEvent event) {
        if (strokeBitmap != null) {
            strokeBitmap.recycle();
        }
        strokeBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);

        lastWidth = 1;
        lastVelocity = 0;
        dotMode = true;

        if (event != null) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.clear();
            velocityTracker.addMovement(event);

            lastX = event.getX();
            lastY = event.getY();

            path.reset();
            path.moveTo(lastX, lastY);
        } else {
            lastX = 0;
            lastY = 0;
        }
    }

    /**
     * Splits the pending curve into pieces whose widths step from widthOut to widthIn, so a jump
     * in width shows as a taper. It measures the path, samples points at equal distances, and
     * draws each piece to the midpoint of neighbouring samples. It returns false and draws nothing
     * when the change is at most LINESIZE, fewer than two samples result, or the path has zero
     * length.
     */
    private synchronized boolean drawInterpolated(final Canvas canvasLoc, final Path path2Draw, final Float widthIn, final Float widthOut) {
        float widthDiff = Math.abs(widthIn - widthOut);

        // Nothings to interpolated
        if (widthDiff <= LINESIZE) {
            return false;
        }

        // Rounds up: widths 1 and 1.25 differ by 0.25, which gives 2.5 and so 3 samples.
        float segments = widthDiff / LINESIZE;
        if ((int)segments != segments) {
            segments = (int)segments + 1;
        }

        final int segsLocal = (int)segments;

        if (segsLocal <= 1) {
            return false;
        }

        // Width step per piece. With 3 samples, dWdS = 0.25 / 2 = 0.125, so the loop draws pieces
        // at 1 and 1.125 and the closing piece at 1.25.
        final float dWdS = (widthIn - widthOut) / (segsLocal - 1);

        final PathMeasure pm = new PathMeasure(path2Draw, false);

        if (pm.getLength() <= 0) {
            return false;
        }

        final float deltaSegs = pm.getLength() / (segsLocal - 1);

        float widthLocal = widthOut;
        float[] pos = { 0, 0 };
        pm.getPosTan(0, pos, null);
        float xIn = pos[0];
        float yIn = pos[1];

        float xFin = xIn, yFin = yIn;

        pm.getPosTan(pm.getLength(), pos, null);
        xFin = pos[0];
        yFin = pos[1];

        path2Draw.reset();
        path2Draw.moveTo(xIn, yIn);

        for (int i = 1; i < segsLocal; ++i) {
            pm.getPosTan(i * deltaSegs, pos, null);

            final float xEnd = pos[0];
            final float yEnd = pos[1];

            final float xc = (xEnd + xIn) / 2;
            final float yc = (yEnd + yIn) / 2;

            drawSegment(canvasLoc, path2Draw, widthLocal, xIn, yIn, xc, yc);

            path2Draw.reset();
            path2Draw.moveTo(xc, yc);

            widthLocal += dWdS;
            xIn = xEnd;
            yIn = yEnd;
        }

        // The last sample lies at the path end, so this midpoint is that end point, up to
        // rounding; the path is left starting there.
        xFin = (xFin + xIn) / 2;
        yFin = (yFin + yIn) / 2;

        drawSegment(canvasLoc, path2Draw, widthLocal, xIn, yIn, xFin, yFin);

        path2Draw.reset();
        path2Draw.moveTo(xFin, yFin);

        return true;
    }
}
