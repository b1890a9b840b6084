/*
 * Holds a menu entry's title, key, drawable icon and visibility flag, plus an optional list of
 * child entries built up with addChild. Equality compares keys only.
 */
package com.meldalio.rcslib.ui.mediamenu.item;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for an item of the media menu, which may hold child items.
 */
public final class MenuItem2 {

    @DrawableRes
    private int iconRes;
    private String title;
    private String key;
    private boolean visible;
    /**
     * Stays null until the first addChild, so getChildren returns null for items that never got a
     * child; hasChildren treats null and empty alike.
     */
    private List<MenuItem2> children;

    public MenuItem2(String title, String key, @DrawableRes int iconRes, boolean visible) {
        this.title = title;
        this.key = key;
        this.iconRes = iconRes;
        this.visible = visible;
    }

    @DrawableRes
    public final int getIconRes() {
        return iconRes;
    }

    public final void addChild(MenuItem2 child) {
        if (children == null) {
            children = new ArrayList<>();
        }

        children.add(child);
    }

    public final String getKey() {
        return key;
    }

    public final boolean hasChildren() {
        return !CollectionUtils.isEmpty(children);
    }

    public final List<MenuItem2> getChildren() {
        return children;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public final boolean equals(Object other) {
        // Two items are equal when their keys match, including when both keys are null; any other
        // object falls back to identity comparison.
        if (other instanceof MenuItem2) {
            return TextUtils.equals(((MenuItem2)other).key, this.key);
        }
        return super.equals(other);
    }

    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final String toString() {
        // Prints children as null when none were added.
        return title + ';' + key + ';' + iconRes + ';' + children;
    }
}
