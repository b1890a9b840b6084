package com.meldalio.joyn.common.ui.activities;

import android.view.View;

/**
 * Click listener for the navigation button of the toolbar. It invokes
 * {@link CustomABActivity#onOptionsItemSelected(int)} with the constant {@link android.R.id#home}.
 */
final class NavigationClickListener implements View.OnClickListener {

    final CustomABActivity activity;

    NavigationClickListener(CustomABActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Always treated as home, so the click collapses an expanded action view or goes back. The
        // result is ignored.
        activity.onOptionsItemSelected(android.R.id.home);
    }
}
