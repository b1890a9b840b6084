/*
 * Click handler that opens a map for a location shown in a call log child row. The coordinates and
 * label are fixed at construction; the holder supplies only the context used at click time.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import android.view.View;

import com.meldalio.joyn.common.IntentLauncher;

final class LocationClickListener implements View.OnClickListener {

    final CallLogAdapter.ChildViewHolder holder;
    final double latitude;
    final double longitude;
    final String label;

    LocationClickListener(CallLogAdapter.ChildViewHolder holder, double latitude, double longitude, String label) {
        this.holder = holder;
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.openMap(holder.context, latitude, longitude, label);
    }
}
