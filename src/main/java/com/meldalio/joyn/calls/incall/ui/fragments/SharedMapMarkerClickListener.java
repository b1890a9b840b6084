/*
 * Handles taps on map markers by moving the camera to the tapped marker, opening its info window
 * and showing the fragment's marker info sheet.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class SharedMapMarkerClickListener implements GoogleMap.OnMarkerClickListener {

    final SharedMapFragment fragment;

    SharedMapMarkerClickListener(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
    public final boolean onMarkerClick(Marker marker) {
        if (this.fragment.mapController != null) {
            this.fragment.mapController.refreshCameraPosition(marker.getPosition());
        }
        marker.showInfoWindow();
        this.fragment.showMarkerInfoSheet(marker);
        // Returning true tells the Maps API that the tap is consumed, so its default centring and
        // info window do not also run.
        return true;
    }
}
