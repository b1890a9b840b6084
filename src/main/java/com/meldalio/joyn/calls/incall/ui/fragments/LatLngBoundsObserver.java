/*
 * Moves the map camera so that each non-null LatLngBounds from LiveData fills the view. Nothing
 * happens while no map controller exists.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

final class LatLngBoundsObserver implements Observer {

    final SharedMapFragment fragment;

    LatLngBoundsObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        LatLngBounds latLngBounds = (LatLngBounds) obj;
        if (latLngBounds == null || this.fragment.mapController == null) {
            return;
        }
        // A padding of 0 fits the bounds exactly to the map's edges with no margin. Bounds-based
        // updates like this need the map view to be laid out before they are applied.
        this.fragment.mapController.refreshCameraPosition(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
    }
}
