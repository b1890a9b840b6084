/*
 * Places a shared marker where the user long-presses the map. The view model registers it, the map
 * shows it with a loading label, and an address lookup starts under the same id so the response
 * can be matched back to the marker.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.meldalio.joyn.R;

final class SharedMapLongClickListener implements GoogleMap.OnMapLongClickListener {

    final SharedMapFragment fragment;

    SharedMapLongClickListener(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // com.google.android.gms.maps.GoogleMap.OnMapLongClickListener
    public final void onMapLongClick(LatLng latLng) {
        String markerId = this.fragment.sharedMapViewModel.addMarker(latLng, null, null);
        // When the view model returns no id, the current time in milliseconds, as a decimal
        // string, is used instead.
        if (markerId == null) {
            markerId = String.valueOf(System.currentTimeMillis());
        }
        this.fragment.mapController.addMarkerAt(markerId, latLng, this.fragment.getString(R.string.contact_profile_precall_location_loading));
        this.fragment.locationLookupViewModel.findLocation(markerId, latLng);
    }
}
