/*
 * Opens the shared location on a map when the location preview is tapped. It passes the location's
 * latitude and longitude, with a null last argument, to IntentLauncher.openMap, using the tapped
 * view's context.
 */
package com.meldalio.joyn.calls.precall.ui.fragments;

import android.location.Location;
import android.view.View;

import com.meldalio.joyn.common.IntentLauncher;

final class LocationClickListener implements View.OnClickListener {

    private final PreCallFragment fragment;

    private final Location location;

    LocationClickListener(PreCallFragment fragment, Location location) {
        this.fragment = fragment;
        this.location = location;
    }

    @Override
    public final void onClick(View v) {
        IntentLauncher.openMap(v.getContext(), location.getLatitude(), location.getLongitude(), null);
    }
}
