/*
 * Map-ready callback that only writes a debug log line once the map fragment has loaded; neither
 * the map nor the stored activity is used.
 */
package com.meldalio.joyn.start.ui.activities;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import timber.log.Timber;

/**
 * Stub callback notifying that map fragment is loaded.
 */
final class DummyMapReadyCallback implements OnMapReadyCallback {

    final HomeActivity activity;

    DummyMapReadyCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Timber.d("Dummy map fragment was loaded");
    }
}
