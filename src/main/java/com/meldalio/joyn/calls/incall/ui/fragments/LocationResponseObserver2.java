package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldalio.joyn.location.LocationResponse;

/**
 * Marks the received location on the map under the contact's name, with the address looked up
 * for it. Nothing is drawn before the map is ready or for a null response.
 */
final class LocationResponseObserver2 implements Observer<LocationResponse> {
    final LocationShareReceivedFragment fragment;

    LocationResponseObserver2(LocationShareReceivedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(@Nullable LocationResponse response) {
        if (response == null || fragment.googleMap == null) {
            return;
        }
        LatLng position = response.getLatLng();
        fragment.googleMap.clear();
        fragment.googleMap.addMarker(new MarkerOptions().position(position).title(fragment.contactName)
                .snippet(response.getFormattedAddress())).showInfoWindow();
        fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0F));
    }
}
