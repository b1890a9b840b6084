/*
 * Shows each location response on the map while the overlay is visible, and removes the current
 * marker while the overlay is hidden.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.location.LocationResponse;

import timber.log.Timber;

final class LocationResponseObserver implements Observer {

    final InCallMapActivity activity;

    LocationResponseObserver(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(@Nullable Object object) {
        LocationResponse response = (LocationResponse) object;
        // A null response is only logged, and the map and marker stay unchanged.
        if (response == null) {
            Timber.d("Couldn't show location. Invalid location.");
            return;
        }
        if (!activity.overlayHidden) {
            activity.showLocation(response);
        } else {
            // Content hidden, hide marker
            if (activity.locationMarker != null) {
                activity.locationMarker.remove();
            }
        }
    }
}
