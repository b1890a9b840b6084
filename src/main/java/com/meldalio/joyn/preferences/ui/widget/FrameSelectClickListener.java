package com.meldalio.joyn.preferences.ui.widget;

import android.view.View;

/**
 * Click on a grid frame. Reports the entry's frameId, not its resource, to the adapter's theme
 * callback.
 */
final class FrameSelectClickListener implements View.OnClickListener {
    final FrameGridEntry entry;
    final PersonalizationPreferencesAdapter.ViewHolder section;
    final PersonalizationPreferencesAdapter adapter;

    FrameSelectClickListener(FrameGridEntry frameGridEntry, PersonalizationPreferencesAdapter personalizationPreferencesAdapter, PersonalizationPreferencesAdapter.ViewHolder viewHolder) {
        this.entry = frameGridEntry;
        this.adapter = personalizationPreferencesAdapter;
        this.section = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Every click sends the frameId captured when this listener was built, so a rebound cell
        // needs a new listener.
        PersonalizationPreferencesAdapter.getOnThemeClicked(this.adapter).a(Integer.valueOf(this.entry.getFrameId()));
    }
}
