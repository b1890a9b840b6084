package com.meldalio.joyn.common.ui.widget.list.staggered;

/**
 * Width and height in pixels that the staggered layout gives one item.
 */
public final class ItemSize {
    private final int width;
    private final int height;

    public ItemSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
