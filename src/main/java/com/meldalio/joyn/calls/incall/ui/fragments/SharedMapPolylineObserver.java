/*
 * Passes each non-null PolylineOptions published through LiveData to the view model's sendDrawing
 * and ignores null values.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.PolylineOptions;

final class SharedMapPolylineObserver implements Observer {

    final SharedMapFragment fragment;

    SharedMapPolylineObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        PolylineOptions polylineOptions = (PolylineOptions) obj;
        if (polylineOptions != null) {
            this.fragment.sharedMapViewModel.sendDrawing(polylineOptions);
        }
    }
}
