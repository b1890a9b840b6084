/*
 * Handles taps in the personalization list, telling items apart by row id: one id resets the
 * adapter's selected theme, another opens a confirmation dialog whose listener,
 * WallpaperDeleteListener, clears the wallpaper when the positive button is pressed.
 */
package com.meldalio.joyn.preferences.ui.activities;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.preferences.ui.widget.PersonalizationPreferencesAdapter;

final class WallpaperItemClickListener implements AdapterView.OnItemClickListener {
    final PersonalizationPreferencesActivity activity;

    WallpaperItemClickListener(PersonalizationPreferencesActivity personalizationPreferencesActivity) {
        this.activity = personalizationPreferencesActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Row ids other than these two are ignored.
        if (id == 2131821315L) {
            PersonalizationPreferencesAdapter adapter = this.activity.adapter;
            // A null adapter throws an uninitialized-property exception naming the field, instead
            // of failing on the call below.
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }
            adapter.setSelectedTheme(0);
        } else if (id == 2131821314L) {
            // Button one carries the accept text and button two the cancel text.
            new ConfirmDialog.Builder((Context) this.activity).setTitle(R.string.personalization_wallpapers_delete_dialog_title).setSubtitle(R.string.personalization_wallpapers_delete_dialog_description).setButtonOneText(R.string.personalization_wallpapers_delete_dialog_accept).setButtonTwoText(R.string.personalization_wallpapers_delete_dialog_cancel).setListener(new WallpaperDeleteListener(this)).create().show();
        }
    }
}
