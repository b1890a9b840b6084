/*
 * Click handler that applies a CameraUpdate fixed at construction to the map and hides the info
 * box. Unlike CameraUpdateClickListener, it does not repaint the canvas. It reads mapController
 * directly, so the controller must exist when a click arrives.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;

final class CameraUpdateHideListener implements View.OnClickListener {

    final SharedMapFragment fragment;

    final CameraUpdate cameraUpdate;

    CameraUpdateHideListener(SharedMapFragment sharedMapFragment, CameraUpdate cameraUpdate) {
        this.fragment = sharedMapFragment;
        this.cameraUpdate = cameraUpdate;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.mapController.refreshCameraPosition(this.cameraUpdate);
        this.fragment.infoBox.hide();
    }
}
