package com.meldalio.joyn.preferences.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class WallpaperDeleteListener implements BaseDialog.DialogButtonListener {
    final WallpaperItemClickListener wallpaperListener;

    WallpaperDeleteListener(WallpaperItemClickListener wallpaperItemClickListener) {
        this.wallpaperListener = wallpaperItemClickListener;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // Only button value -1 clears the wallpaper, by passing null. Every other button leaves it
        // unchanged.
        if (i == -1) {
            PersonalizationPreferencesActivity.setWallpaper(this.wallpaperListener.activity, null);
        }
    }
}
