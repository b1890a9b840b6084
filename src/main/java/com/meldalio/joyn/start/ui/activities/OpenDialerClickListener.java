/*
 * Click listener that opens the dialer screen and passes it the clicked view's left, top and width
 * on the screen as extras.
 */
package com.meldalio.joyn.start.ui.activities;

import android.content.Intent;
import android.view.View;

import com.meldalio.joyn.calls.dialer.ui.activities.DialerActivity;

/**
 * Open dialer button click listener
 */
final class OpenDialerClickListener implements View.OnClickListener {

    final HomeActivity activity;

    OpenDialerClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        int[] coordinates = new int[2];
        // getLocationOnScreen writes x into index 0 and y into index 1, so a view at (40, 900)
        // sends a left of 40 and a top of 900.
        view.getLocationOnScreen(coordinates);
        Intent intent = new Intent(activity.getActivity(), DialerActivity.class);
        intent.putExtra("dialer.fab.left", coordinates[0]);
        intent.putExtra("dialer.fab.top", coordinates[1]);
        intent.putExtra("dialer.fab.width", view.getWidth());
        activity.getActivity().startActivity(intent);
        // Passing zero for both animations turns off the default window transition.
        activity.getActivity().overridePendingTransition(0, 0);
    }
}
