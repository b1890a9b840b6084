package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;

/**
 * Sets up the shared map once the activity's map is ready; until then markers and drawings are
 * skipped.
 */
final class SharedMapReadyObserver implements Observer {
    final SharedMapFragment fragment;

    SharedMapReadyObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        GoogleMap map = (GoogleMap) obj;
        if (map != null) {
            this.fragment.setUpMap(map);
        }
    }
}
