package com.meldalio.rcslib.utils;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Holds either a <code>ColorStateList</code> or a plain color value.
 * When read from a <code>TypedArray</code> and the attribute is not a stateful
 * <code>ColorStateList</code>, a plain color value is read instead.
 */
public final class ColorValue {
    private ColorStateList stateList;
    private Integer color;

    /**
     * Default constructor, creates a <code>ColorValue</code> object
     * with a <code>Color#WHITE</code> value.
     */
    public ColorValue() {
        stateList = null;
        color = Color.WHITE;
    }

    /**
     * Constructor for <code>ColorStateList</code> object.
     *
     * @param stateList <code>ColorStateList</code> object.
     */
    public ColorValue(final ColorStateList stateList) {
        this.stateList = stateList;
        this.color = null;
    }

    /**
     * Constructor for <code>TypedArray</code>
     *
     * @param arr   Typed array that contains the color.
     * @param index Color index.
     */
    public ColorValue(final TypedArray arr, final int index) {
        try {
            // A plain color attribute may throw here or yield a non-stateful list; in either case
            // the plain color is read as well.
            stateList = arr.getColorStateList(index);
        } catch (Exception e) {
            // expected
        }
        if (stateList == null || !stateList.isStateful()) {
            try {
                color = arr.getColor(index, 0);
            } catch (Exception e) {
                // expected
            }
        }
    }

    /**
     * Get color if any.
     *
     * @return The default color of the state list, else the plain color, else <code>0</code>.
     */
    public final int getColor() {
        if (stateList != null) {
            // Even a non-stateful list read from a typed array takes precedence over the plain
            // color read beside it.
            return stateList.getDefaultColor();
        } else if (color != null) {
            return color;
        }
        // Color.TRANSPARENT is 0, matching the documented fallback when neither a list nor a plain
        // color was read.
        return Color.TRANSPARENT;
    }

    /**
     * Get color for state.
     *
     * @param stateSet State set to get the count for
     * @return The color for the specified state set
     */
    public final int getColorForState(final int[] stateSet) {
        final int defaultColor = getColor();

        if (stateList != null && stateList.isStateful()) {
            return stateList.getColorForState(stateSet, defaultColor);
        }

        return defaultColor;
    }
}
