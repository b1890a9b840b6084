/*
 * Enumerates sticker sets, each with a string-array resource, an asset set name and a tab icon.
 */
package com.meldalio.joyn.messaging.sharemenu;

import com.meldalio.joyn.R;

import java.util.Arrays;
import java.util.List;

public enum StickerSetOption {
    /**
     * Has array resource 0 and a null asset set name, so callers reading those values must handle
     * 0 and null.
     */
    RECENT_STICKERS(0, null, R.drawable.ic_stickers_menu_clock),

    STICKERS_SET_1(R.array.stickers_map_assets_set_1, "sticker_set_1", R.drawable.ic_stickers_menu_cat),

    STICKERS_SET_2(R.array.stickers_map_assets_set_2, "sticker_set_2", R.drawable.ic_stickers_menu_sun);

    private int arrayRes;

    private String assetSetName;

    private int iconRes;

    StickerSetOption(int arrayRes, String assetSetName, int iconRes) {
        this.arrayRes = arrayRes;
        this.assetSetName = assetSetName;
        this.iconRes = iconRes;
    }

    /**
     * Arrays.asList returns a fixed-size list, so calling add or remove on the result throws
     * UnsupportedOperationException.
     */
    public static List<StickerSetOption> getAll() {
        return Arrays.asList(StickerSetOption.values());
    }

    public int getArrayRes() {
        return arrayRes;
    }

    public String getAssetSetName() {
        return assetSetName;
    }

    public int getIconRes() {
        return iconRes;
    }
}
