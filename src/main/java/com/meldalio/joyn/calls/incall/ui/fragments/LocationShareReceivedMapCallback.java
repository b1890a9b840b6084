package com.meldalio.joyn.calls.incall.ui.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Keeps the map once it is ready; the received location is drawn on it when its address arrives.
 */
final class LocationShareReceivedMapCallback implements OnMapReadyCallback {
    final LocationShareReceivedFragment fragment;

    LocationShareReceivedMapCallback(LocationShareReceivedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        fragment.googleMap = map;
    }
}
