/*
 * Routes a tap in the background menu to the activity action that matches the row's id: pick an
 * image, take a camera picture, choose a color or remove the background. An id that matches none
 * of the four strings is ignored.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;

/**
 * Dispatches menu rows by id, not position, so the list's adapter must report each row's string
 * resource id (ListDialog.Builder.addItemRes) from getItemId.
 */
final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final PaintingActivity activity;

    MenuItemClickListener(PaintingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if (id == R.string.malmal_background_dialog_picture_option) {
            // Image picking goes through IntentLauncher with the activity as caller, while the
            // other three options call activity methods directly.
            IntentLauncher.pickImageDefault(activity);
        } else if (id == R.string.malmal_background_dialog_camera_option) {
            activity.takeBackgroundPicture();
        } else if (id == R.string.malmal_background_dialog_color_option) {
            activity.showBackgroundColorPicker();
        } else if (id == R.string.malmal_background_dialog_delete) {
            activity.removeBackground();
        }
    }
}
