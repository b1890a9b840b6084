package com.meldalio.joyn.preferences.ui.widget;

import android.view.View;

/**
 * Works like FrameSelectClickListener, but routes the entry's frameId to the wallpaper callback
 * instead of the theme callback.
 */
final class FrameActionClickListener implements View.OnClickListener {
    final FrameGridEntry entry;
    final PersonalizationPreferencesAdapter.ViewHolder section;
    final PersonalizationPreferencesAdapter adapter;

    FrameActionClickListener(FrameGridEntry frameGridEntry, PersonalizationPreferencesAdapter personalizationPreferencesAdapter, PersonalizationPreferencesAdapter.ViewHolder viewHolder) {
        this.entry = frameGridEntry;
        this.adapter = personalizationPreferencesAdapter;
        this.section = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Sends the frameId captured when this listener was built.
        PersonalizationPreferencesAdapter.getOnWallpaperClicked(this.adapter).a(Integer.valueOf(this.entry.getFrameId()));
    }
}
