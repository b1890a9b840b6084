/*
 * Passes each non-null LocationResponse published through LiveData to the fragment's
 * onLocationResponse and drops null values.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.location.LocationResponse;

final class LocationResponseObserver3 implements Observer {

    final SharedMapFragment fragment;

    LocationResponseObserver3(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        // The observer is raw-typed, so a value of another type fails here with
        // ClassCastException.
        LocationResponse locationResponse = (LocationResponse) obj;
        if (locationResponse != null) {
            this.fragment.onLocationResponse(locationResponse);
        }
    }
}
