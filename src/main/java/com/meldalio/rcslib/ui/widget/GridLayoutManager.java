package com.meldalio.rcslib.ui.widget;

import android.content.Context;

/**
 * Two-column grid whose list is never measured lower than a minimum height, even with few items.
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    private static final int SPAN_COUNT = 2;

    private int minHeight;

    public GridLayoutManager(Context context) {
        super(context, SPAN_COUNT);
    }

    /**
     * Takes effect on the next measure of the list.
     *
     * @param minHeight minimum height in pixels
     */
    public final void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        requestLayout();
    }

    @Override
    public int getMinimumHeight() {
        return Math.max(super.getMinimumHeight(), minHeight);
    }
}
