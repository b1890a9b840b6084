/*
 * Handles a click in the wallpaper-creation dialog by comparing the item id with two fixed
 * constants. One constant opens the default image picker; the other starts the camera once the
 * storage and camera permissions are held.
 */
package com.meldalio.joyn.preferences.ui.activities;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.common.IntentLauncher;

final class WallpaperCreateClickListener implements AdapterView.OnItemClickListener {
    WallpaperCreateClickListener(PersonalizationPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id == 2131821308L) {
            IntentLauncher.pickImageDefault((Activity)this.activity);
        } else if (id == 2131821307L && this.activity.checkAndRequestPermissions(3, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")) {
            PersonalizationPreferencesActivity.startCamera(this.activity);
        }

    }

    final PersonalizationPreferencesActivity activity;
}
