package com.meldalio.joyn.calls.incall.ui.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A tap on a marker's info window opens the marker sheet, as a tap on the marker does.
 */
final class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
    final SharedMapFragment fragment;

    InfoWindowClickListener(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener
    public final void onInfoWindowClick(Marker marker) {
        this.fragment.showMarkerInfoSheet(marker);
    }
}
