package com.meldalio.joyn.preferences.ui.widget;

import android.view.View;

/**
 * Long press on the user's wallpaper frame. Calls the adapter callback with no arguments.
 */
final class FrameLongClickListener implements View.OnLongClickListener {
    final PersonalizationPreferencesAdapter.ViewHolder section;
    final PersonalizationPreferencesAdapter adapter;

    FrameLongClickListener(PersonalizationPreferencesAdapter personalizationPreferencesAdapter, PersonalizationPreferencesAdapter.ViewHolder viewHolder) {
        this.adapter = personalizationPreferencesAdapter;
        this.section = viewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        PersonalizationPreferencesAdapter.getOnUserWallpaperLongClicked(this.adapter).a();
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
