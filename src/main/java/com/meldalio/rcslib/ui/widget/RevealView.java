/*
 * Paints either its whole area in one color or, while a radius smaller than its height is set,
 * only a filled circle of that color around a center point. The color comes from the
 * RevealView_color attribute, setCenter moves the center, and a radius of -1 selects the full
 * fill.
 */
package com.meldalio.rcslib.ui.widget;

import com.meldalio.rcslib.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("unused")
public class RevealView extends View {

    /**
     * -1 makes onDraw fill the whole view instead of drawing a circle.
     */
    private float radius = -1;
    private Path clipPath = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int centerX;
    private int centerY;

    public RevealView(Context context) {
        super(context);
    }

    public RevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public RevealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // In the layout editor attributes are skipped, so the paint keeps its default color.
        if (isInEditMode())
            return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RevealView, defStyleAttr, 0);
        if (typedArray.hasValue(R.styleable.RevealView_color)) {
            paint.setColor(typedArray.getColor(R.styleable.RevealView_color, 0));
        }
        typedArray.recycle();
    }

    public final void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example with height 400: a radius of 500 fills the view, while a radius of 120 draws a
        // circle.
        if (radius == -1.0f || radius >= getHeight()) {
            canvas.drawColor(paint.getColor());
        } else {
            // Save and restore keep the circular clip from affecting anything drawn after this
            // view.
            canvas.save();
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawCircle(centerX, centerY, radius, paint);
            canvas.restore();
        }
    }
}
