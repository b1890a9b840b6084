package com.meldalio.joyn.preferences.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class WallpaperDeleteListener implements BaseDialog.DialogButtonListener {
    final WallpaperItemClickListener wallpaperListener;

    WallpaperDeleteListener(WallpaperItemClickListener wallpaperItemClickListener) {
        this.wallpaperListener = wallpaperItemClickListener;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int buttonNumber) {
        // Only the positive button clears the wallpaper, by passing null. Every other button leaves
        // it unchanged.
        if (buttonNumber == DialogInterface.BUTTON_POSITIVE) {
            PersonalizationPreferencesActivity.setWallpaper(this.wallpaperListener.activity, null);
        }
    }
}
