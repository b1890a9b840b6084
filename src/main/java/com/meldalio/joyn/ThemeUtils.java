/*
 * Maps a theme selector number to style and accent color resources: 1 is light blue, 2 light gray,
 * 3 dark and 4 light magenta. Any other value is treated as 1.
 */
package com.meldalio.joyn;

import android.support.annotation.ColorRes;
import android.support.annotation.StyleRes;

/**
 * Utils class for working with application themes.
 */
public final class ThemeUtils {

    @StyleRes
    public static int getTheme(int themeSelector) {
        switch (themeSelector) {
            // default falls through to case 1, so 0, 5 or a negative selector all give the light
            // blue theme.
            default: 
            case 1: return R.style.CustomTheme_LightBlue;
            case 2: return R.style.CustomTheme_LightGray;
            case 3: return R.style.CustomTheme_Dark;
            case 4: return R.style.CustomTheme_LightMagenta;
        }
    }

    @StyleRes
    public static int getTranslucentTheme(int themeSelector) {
        switch (themeSelector) {
            default:
            // Same numbering as getTheme, but returns the translucent action bar variant of each
            // theme.
            case 1: return R.style.CustomTheme_LightBlue_TranslucentActionBar;
            case 2: return R.style.CustomTheme_LightGray_TranslucentActionBar;
            case 3: return R.style.CustomTheme_Dark_TranslucentActionBar;
            case 4: return R.style.CustomTheme_LightMagenta_TranslucentActionBar;
        }
    }

    @ColorRes
    public static int getAccentColor(int themeSelector) {
        switch (themeSelector) {
            default:
            case 1:
            case 2:
            // Selectors 1 to 3 and any unknown value share green070; only 4 gets magentaLight.
            case 3: return R.color.green070;
            case 4: return R.color.magentaLight;
        }
    }
}
