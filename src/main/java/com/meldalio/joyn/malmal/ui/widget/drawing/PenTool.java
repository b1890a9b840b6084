/*
 * A freehand stroke view whose paint draws an anti-aliased stroke with round joins and caps, with
 * its width and color given once at construction.
 */
package com.meldalio.joyn.malmal.ui.widget.drawing;

import android.graphics.Paint;

import com.meldalio.joyn.malmal.MalmalTool;

/** Tool that draws an even, round-ended line in one solid color. */
public final class PenTool extends FreehandStrokeView {
    public PenTool(final int size, final int color) {
        super();

        setStrokeWidth(size);
        setColor(color);
    }

    @Override
    protected final Paint createPaint() {
        final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // STROKE style draws the path as a line instead of filling the shape it encloses.
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);

        return penPaint;
    }

    @Override
    public final MalmalTool getStrokeModel() {
        return MalmalTool.Pen;
    }
}
