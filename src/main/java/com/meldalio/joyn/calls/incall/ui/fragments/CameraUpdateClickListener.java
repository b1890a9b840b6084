/*
 * Click handler that repaints the canvas and then moves the map camera by a CameraUpdate fixed at
 * construction. The info box is hidden on every click, even when no map controller exists and the
 * camera stays put.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;

final class CameraUpdateClickListener implements View.OnClickListener {

    final SharedMapFragment fragment;

    final CameraUpdate cameraUpdate;

    CameraUpdateClickListener(SharedMapFragment sharedMapFragment, CameraUpdate cameraUpdate) {
        this.fragment = sharedMapFragment;
        this.cameraUpdate = cameraUpdate;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The canvas is repainted before the camera moves.
        this.fragment.canvasView.refreshPainting();
        if (this.fragment.mapController != null) {
            this.fragment.mapController.refreshCameraPosition(this.cameraUpdate);
        }
        this.fragment.infoBox.hide();
    }
}
