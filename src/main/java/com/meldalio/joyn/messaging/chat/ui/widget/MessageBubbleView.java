/*
 * Paints a chat bubble from theme colors chosen by selection state, direction and the inherited
 * shadowRadius value, using a rotated linear gradient when the start and end colors differ and a
 * solid fill when they match. An optional mask switches unselected bubbles to a DST_IN transfer
 * mode, and layout attributes set direction and tail.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;

import com.meldalio.joyn.R;

/**
 * Provides widget for chat message
 */
public class MessageBubbleView extends BubbleView {
    /**
     * Off by default; set through setUseMask and read by createXfermode.
     */
    private boolean useMask;

    public MessageBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null only if resolving throws; an unresolved attribute still returns a fresh
     * TypedValue, whose type obtainPaint then checks.
     */
    private TypedValue resolveThemeValue(int color) {
        TypedValue typedValue;
        try {
            typedValue = new TypedValue();
            Resources.Theme theme = getContext().getTheme();
            theme.resolveAttribute(color, typedValue, true);
        } catch (Exception ex) {
            typedValue = null;
        }
        return typedValue;
    }

    @Override
    protected final Paint obtainPaint(boolean outgoing) {
        Paint paint = super.obtainPaint(outgoing);
        Pair<Integer, Integer> cTheme;

        // Selection wins over direction. For outgoing bubbles, shadowRadius picks the pair: 5
        // gives sent, 10 or 11 failed, 1 or 2 pending, and any other value displayed.
        if (isSelected()) {
            cTheme = new Pair<>(R.attr.customMessageBubbleSelectedBackgroundColorStart, R.attr.customMessageBubbleSelectedBackgroundColorEnd);
        } else if (!this.outgoing) {
            cTheme = new Pair<>(R.attr.customMessageBubbleReceivedBackgroundColorStart, R.attr.customMessageBubbleReceivedBackgroundColorEnd);
        } else {
            switch (shadowRadius) {
                case 5:
                    cTheme = new Pair<>(R.attr.customMessageBubbleSentBackgroundColorStart, R.attr.customMessageBubbleSentBackgroundColorEnd);
                    break;
                case 10:
                case 11:
                    cTheme = new Pair<>( R.attr.customMessageBubbleFailedBackgroundColorStart, R.attr.customMessageBubbleFailedBackgroundColorEnd);
                    break;
                case 1:
                case 2:
                    cTheme = new Pair<>( R.attr.customMessageBubblePendingBackgroundColorStart, R.attr.customMessageBubblePendingBackgroundColorEnd);
                    break;
                default:
                    cTheme = new Pair<>(R.attr.customMessageBubbleDisplayedBackgroundColorStart, R.attr.customMessageBubbleDisplayedBackgroundColorEnd);
                    break;
            }
        }

        TypedValue typedValue = resolveThemeValue(cTheme.first);

        // Only integer or color values are used; if the start attribute is neither, the paint from
        // super is returned unchanged. A missing end color falls back to the start color, which
        // gives a solid fill.
        if (typedValue != null && typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT) {
            int firstColor = typedValue.data;
            int secondColor = typedValue.data;

            TypedValue endTypedValue = resolveThemeValue(cTheme.second);

            if (endTypedValue != null &&  endTypedValue.type >= TypedValue.TYPE_FIRST_INT
                    && endTypedValue.type <= TypedValue.TYPE_LAST_INT) {
                secondColor = endTypedValue.data;
            }



            if (firstColor == secondColor) {//if Shader not need
                paint.setColor(firstColor);
            } else {
                // The gradient runs left to right across the current width and is rotated about
                // the origin by the bubble_gradient_angle degrees.
                LinearGradient shader = new LinearGradient(0, 0, getWidth(), 0, firstColor, secondColor, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.postRotate(getResources().getInteger(R.integer.bubble_gradient_angle));
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
            }
        }
        return paint;
    }

    @Override
    protected final PorterDuffXfermode createXfermode() {
        // Selected bubbles never use the mask and fall back to the parent's mode.
        if (useMask && !isSelected()) {
            return new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        }
        return super.createXfermode();
    }

    public final boolean isUsingMask() {
        return useMask;
    }

    @Override
    protected final void initAttributes(AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            return;
        }

        // Index 0 holds the direction and index 1 the tail flag; with null attrs both fields keep
        // their defaults. The bubble counts as outgoing only when the direction is present and
        // equals the outgoing resource integer.
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.MessageBubbleView, defStyle, 0);
        try {
            this.outgoing = ta.hasValue(0)
                    && ta.getInt(0, 0) ==
                    getContext().getResources()
                            .getInteger(R.integer.message_bubble_view_direction_outgoing);

            this.outgoing = ta.hasValue(0)
                    && ta.getInt(0, 0) ==
                    getContext().getResources()
                            .getInteger(R.integer.message_bubble_view_direction_outgoing);

            this.tailEnabled = ta.hasValue(1) && ta
                    .getBoolean(1, false);

        } finally {
            // Recycled in finally, so the array is released even when a read throws.
            ta.recycle();
        }
    }

    public final void setUseMask(boolean status) {
        this.useMask = status;
    }
}
