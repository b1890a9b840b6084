/*
 * Text view sized and drawn to the ink bounds of its glyphs rather than the usual line box.
 * onMeasure stores the text and its tight bounds, and draw paints only that text, placing its
 * top-left ink at the view's origin. draw therefore depends on onMeasure having run first.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DialerTextView extends AppCompatTextView {
    private Rect bounds = new Rect();
    private String text;

    public DialerTextView(Context context) {
        super(context);
    }

    public DialerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super.draw is not called, so only the text is painted, in the current state's color. For
     * bounds with left 2 and top -30, the text is drawn at x -2 with its baseline at y 30.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        canvas.drawText(text, -bounds.left, -bounds.top, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        text = getText().toString();
        final Rect bounds = this.bounds;
        final Paint paint = getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // resolveSize lets the parent's exact or at-most constraints override the measured ink
        // size.
        setMeasuredDimension(
            resolveSize(bounds.width(), widthMeasureSpec),
            resolveSize(bounds.height(), heightMeasureSpec)
        );
    }
}
