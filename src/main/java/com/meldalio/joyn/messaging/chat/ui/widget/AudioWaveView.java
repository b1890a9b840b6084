/*
 * Draws a scrolling audio level trace between two gray edge markers. Each pushSample call turns an
 * amplitude into a y position, shifts the existing points right by one bar spacing and adds the
 * new point at the left. onDraw joins the points with cubic curves along the midline.
 * onSizeChanged supplies the midline, spacing and marker positions that both methods read.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioWaveView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private float lastLevel;
    private float midY;
    private PointF startTop = new PointF();
    private PointF startBottom = new PointF();
    private PointF endTop = new PointF();
    private PointF endBottom = new PointF();
    private int barSpacing;
    private int barOffset;
    private int sampleIndex;
    private int width;
    private List<PointF> points = new ArrayList<>(10);

    public AudioWaveView(Context context) {
        super(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void clearPoints() {
        this.points.clear();
    }

    public final void pushSample(int sampleLevel) {
        float level;

        // Maps 0..Short.MAX_VALUE onto 0..midY above the midline. With a height of 200 (midY 100),
        // a sample of 16383 gives a y of about 50.
        level = midY - (sampleLevel / (Short.MAX_VALUE / midY));
        // Mirrors the point below the midline when the previous point was above it, so successive
        // samples alternate sides: 50 becomes 150. lastLevel starts at 0, so the first non-silent
        // sample lands below the midline.
        if (lastLevel < midY && level != midY) {
            level = midY + (midY - level);
        }

        this.lastLevel = level;

        for (Iterator<PointF> iterator = this.points.iterator(); iterator.hasNext(); ) {
            PointF point = iterator.next();
            float x = point.x + barSpacing;

            // Points that would pass width minus one spacing are dropped, which bounds the list.
            // With width 300 and spacing 10, new points start at x 20 and leave once they would
            // pass 290.
            if (x > (width - barSpacing)) {
                iterator.remove();
            } else {
                point.x = x;
            }
        }

        points.add(0, new PointF(barSpacing * 2, level));

        ++sampleIndex;

        if (sampleIndex >= 30) {
            sampleIndex = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(7);

        canvas.drawLine(startTop.x, startTop.y, startBottom.x, startBottom.y, paint);
        canvas.drawLine(endTop.x, endTop.y, endBottom.x, endBottom.y, paint);

        paint.setStrokeWidth(3);
        path.reset();
        path.moveTo(0, midY);

        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            float c1y = i > 0 ? points.get(i - 1).y : midY;
            // Control points sit two and one bar offsets left of each point. They take the
            // previous point's height and then this point's height, so the trace eases between
            // levels.
            path.cubicTo(point.x - barOffset * 2, c1y, point.x - barOffset, point.y, point.x, point.y);
        }

        if (points.size() > 0) {
            PointF lastPoint = points.get(points.size() - 1);
            path.lineTo(lastPoint.x + barSpacing, midY);
        }

        path.lineTo(width, midY);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        midY = h / 2f;

        // Thirty bars fit across the width; a width of 600 gives a spacing of 20 and an offset of
        // 6.
        barSpacing = width / 30;
        barOffset = barSpacing / 3;

        // The edge markers span the middle 20% of the height; h 200 gives lines from y 80 to 120.
        int height = (int) (h * 0.2f);
        int top = h / 2 - height / 2;
        startTop.set(0, top);
        startBottom.set(0, top + height);
        endTop.set(width - 1, top);
        endBottom.set(width - 1, top + height);
    }
}
