/*
 * Erases along the touch path by drawing with a CLEAR-mode paint, which makes the covered pixels
 * of the target transparent. Color is ignored; only the stroke width matters.
 */
package com.meldalio.joyn.malmal.ui.widget.drawing;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;

import com.meldalio.joyn.malmal.MalmalTool;

/** Tool that represents eraser. */
public final class EraserTool extends FreehandStrokeView {
    public EraserTool(final int size) {
        super();

        setStrokeWidth(size);
    }

    @Override
    protected final Paint createPaint() {
        final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.BEVEL);
        // Square caps and bevel joins give the erased band flat ends and cut corners.
        eraserPaint.setStrokeCap(Paint.Cap.SQUARE);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.SOLID));

        return eraserPaint;
    }

    @Override
    public final void setColor(final int color) {
        // not used
    }

    @Override
    public final void draw(@NonNull final Canvas canvas) {
        // When drawPoints reports that nothing was drawn, the whole current path is stroked with
        // the eraser paint instead.
        boolean drawn = drawPoints(canvas);

        if (!drawn) {
            canvas.drawPath(getPath(), getPaint());
        }
    }

    @Override
    public final MalmalTool getStrokeModel() {
        return MalmalTool.Eraser;
    }
}
