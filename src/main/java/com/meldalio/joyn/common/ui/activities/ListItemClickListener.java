/*
 * Relays each list item click to the owning CustomABListActivity, passing only the position and
 * dropping the view and row id.
 */
package com.meldalio.joyn.common.ui.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards item clicks of the list to
 * {@link CustomABListActivity#onListItemClick(int)}.
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {

    final CustomABListActivity activity;

    ListItemClickListener(CustomABListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Does nothing unless a subclass overrides onListItemClick.
        activity.onListItemClick(position);
    }
}
