/*
 * Routes each contact marker from LiveData to one of three paths on the fragment. A marker
 * carrying only a position starts an address lookup. An action marker removes the matching shared
 * marker. Any other marker is added to the map. Null values are ignored.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.calls.incall.MapMarker;

final class ContactLocationObserver implements Observer {

    final SharedMapFragment fragment;

    ContactLocationObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        MapMarker mapMarker = (MapMarker) obj;
        if (mapMarker != null) {
            if (mapMarker.isPositionOnly()) {
                // Every position-only lookup uses the same key, "contactMarkerRequest", to tag its
                // response.
                this.fragment.locationLookupViewModel.findLocation("contactMarkerRequest", mapMarker.getPosition());
            } else if (mapMarker.isAction()) {
                this.fragment.removeSharedMarker(mapMarker);
            } else {
                this.fragment.addSharedMarker(mapMarker);
            }
        }
    }
}
