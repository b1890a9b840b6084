/*
 * Describes a selectable filter by its icon drawable and name.
 */
package com.meldalio.joyn.camera;

import android.support.annotation.DrawableRes;

public interface FilterOption {
    @DrawableRes
    int getIconRes();

    String getName();
}
