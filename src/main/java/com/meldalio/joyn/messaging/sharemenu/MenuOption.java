/*
 * Common contract for menu options: a menu item id and an icon drawable.
 */
package com.meldalio.joyn.messaging.sharemenu;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;

public interface MenuOption {

    @IdRes
    int getId();

    @DrawableRes
    int getIconRes();

}
