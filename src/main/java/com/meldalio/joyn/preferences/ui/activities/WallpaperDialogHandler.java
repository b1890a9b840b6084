/*
 * No-argument callback that opens the wallpaper options dialog on the activity given at
 * construction and returns Unit; the adapter receives it in onCreate.
 */
package com.meldalio.joyn.preferences.ui.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WallpaperDialogHandler extends Lambda implements Function0 {
    WallpaperDialogHandler(PersonalizationPreferencesActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        PersonalizationPreferencesActivity.showWallpaperOptionsDialog(this.activity);
        return Unit.INSTANCE;
    }

    final PersonalizationPreferencesActivity activity;
}
