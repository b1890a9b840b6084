package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meldalio.joyn.R;

/**
 * View class that shows a hints of a camera usage.
 *
 */
public class FocusHintView extends View {

    /**
     * Default color of any instances of this class when they are showed on a screen.
     */
    private static final int outerColor = Color.parseColor("#80FFFFFF");

    /**
     * A value of the color that indicates failure of camera focus operation.
     */
    private static final int errorColor = Color.parseColor("#FF0000");

    /**
     * A value of the color that indicates success of camera focus operation.
     */
    private static final int successColor = Color.parseColor("#6BB324");

    /**
     * Paint that is used to draw the outer circle.
     */
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Paint that is used to draw the inner circle.
     */
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Horizontal coordinate of center of the circle that represents this view.
     */
    private int centerX;

    /**
     * Vertical coordinate of center of the circle that represents this view.
     */
    private int centerY;

    /**
     * Whether the circle is visible on a screen or not.
     */
    private boolean visible;

    /**
     * Whether inner circle is drawn or not.
     */
    private boolean showCenter;

    /**
     * Size of the out circle.
     */
    private int ringRadius;

    /**
     * Size of the inner circle.
     */
    private int centerRadius;

    public FocusHintView(Context context) {
        super(context);
        initPaints();
    }

    public FocusHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FocusHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Initializes paints for respective circles.
     */
    private void initPaints() {
        // create ring paint
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on the radius, so half its width lies outside ringRadius.
        ringPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.camera_focus_circle_stroke_size));
        ringPaint.setColor(outerColor);

        ringRadius = getResources().getDimensionPixelSize(R.dimen.camera_focus_circle_radius);

        // create center point paint
        centerPaint.setColor(outerColor);
        // centerPaint keeps the default FILL style, so the inner circle is drawn solid.
        centerRadius = getResources().getDimensionPixelSize(R.dimen.camera_focus_center_radius);
    }

    /**
     * Turns the circle visibility state on a screen to invisible.
     */
    public final void hide() {
        visible = false;
        // The coordinates are kept; only drawing stops.
        invalidate();
    }

    /**
     * Shows circle on a screen on given coordinates.
     * @param x, horizontal coordinate.
     * @param y, vertical coordinate.
     */
    public final void show(final int x, final int y) {
        // Position, center flag and colors are reset on every show, undoing an earlier success or
        // error state.
        centerX = x;
        centerY = y;

        visible = true;
        showCenter = true;

        // setting default colors
        ringPaint.setColor(outerColor);
        centerPaint.setColor(outerColor);

        // The fields set here are read only in onDraw, so a redraw must be requested.
        invalidate();
    }

    /**
     * Sets success colors for the circle.
     */
    public final void setSuccessColors() {
        // showCenter is left unchanged; after setErrorColors the center stays hidden until the
        // next show.
        ringPaint.setColor(successColor);
        centerPaint.setColor(Color.WHITE);

        invalidate();
    }

    /**
     * Sets error colors for the circle.
     */
    public final void setErrorColors() {
        // setSuccessColors does not restore the center; only show does.
        showCenter = false; // don't draw inner circle in this case
        ringPaint.setColor(errorColor);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first show or after hide.
        if (visible) {
            // draw out circle
            canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);

            // draw inner circle only when needed
            if (showCenter) {
                canvas.drawCircle(centerX, centerY, centerRadius, centerPaint);
            }
        }
    }

}
