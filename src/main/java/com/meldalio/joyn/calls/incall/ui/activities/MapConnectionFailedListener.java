/*
 * Listener for a failed Google API client connection that reports the failure through the map
 * activity's location error display.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import timber.log.Timber;

final class MapConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    final InCallMapActivity activity;

    MapConnectionFailedListener(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult result) {
        Timber.d("onConnectionFailed to googleApiClient");
        // The failure is logged, and the activity shows its location error dialog.
        activity.showLocationError();
    }
}
