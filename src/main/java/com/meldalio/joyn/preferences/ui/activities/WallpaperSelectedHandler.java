/*
 * Callback that takes the chosen wallpaper as a Number, converts it to int and passes it to
 * onWallpaperOptionSelected, where -1 opens the dialog for creating a new wallpaper instead of
 * selecting one.
 */
package com.meldalio.joyn.preferences.ui.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class WallpaperSelectedHandler extends Lambda implements Function1 {
    WallpaperSelectedHandler(PersonalizationPreferencesActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        int wallpaper = ((Number)value).intValue();
        PersonalizationPreferencesActivity.onWallpaperOptionSelected(this.activity, wallpaper);
        return Unit.INSTANCE;
    }

    final PersonalizationPreferencesActivity activity;
}
