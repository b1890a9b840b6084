/*
 * Defines the media menu's three options, each pairing a menu item id with its icon drawable,
 * exposed through MenuOption.
 */
package com.meldalio.joyn.messaging.sharemenu;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;

import com.meldalio.joyn.R;

public enum MediaMenuOption implements MenuOption {

    EMOJI(R.id.media_menu_item_emoji, R.drawable.ic_btn_smiley),

    GIF(R.id.media_menu_item_gif, R.drawable.ic_media_menu_gif),

    STICKERS(R.id.media_menu_item_stickers, R.drawable.ic_media_menu_stickers);

    private final int menuItemId;

    @DrawableRes
    private final int iconRes;

    /**
     * Values come only from the three constants above, so every id and icon is an R resource
     * constant.
     */
    MediaMenuOption(@IdRes int menuItemId, @DrawableRes int iconRes) {
        this.menuItemId = menuItemId;
        this.iconRes = iconRes;
    }

    @Override
    public int getId() {
        return menuItemId;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public String toString() {
        // Prints both values as raw resource integers, not resource names.
        return "MediaMenuOption [ID:" + menuItemId + ";Resource: " + iconRes + "]";
    }
}
