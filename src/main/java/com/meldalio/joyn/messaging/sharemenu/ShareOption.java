/*
 * Lists the five share menu options, each pairing a menu item id with an icon drawable through
 * MenuOption.
 */
package com.meldalio.joyn.messaging.sharemenu;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;

import com.meldalio.joyn.R;

public enum ShareOption implements MenuOption {

    CAMERA(R.id.share_menu_item_camera, R.drawable.ic_share_menu_camera),

    GALLERY(R.id.share_menu_item_gallery, R.drawable.ic_share_menu_gallery),

    LOCATION(R.id.share_menu_item_location, R.drawable.ic_share_menu_location),

    PAINT(R.id.share_menu_item_paint, R.drawable.ic_share_menu_paint),

    CONTACTS(R.id.share_menu_item_contacts, R.drawable.ic_share_menu_contacts);

    private final int menuItemId;

    @DrawableRes
    private final int iconRes;

    ShareOption(@IdRes int menuItemId, @DrawableRes int iconRes) {
        this.menuItemId = menuItemId;
        this.iconRes = iconRes;
    }

    /**
     * Implements MenuOption.getId; ShareMenuPagerAdapter compares this value with CAMERA's id to
     * decide whether to reuse an existing QuickCameraFragment.
     */
    public int getId() {
        return menuItemId;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public String toString() {
        // Prints both values as raw resource integers, not resource names.
        return "ShareOption [ID:" + menuItemId + ";Resource: " + iconRes + "]";
    }
}
