package com.meldalio.joyn.calls.incall.ui.fragments;

import com.google.android.gms.maps.GoogleMap;

/**
 * When the camera settles, the visible area goes to the other party as the shared map bounds
 * (the view model drops it while following the remote bounds).
 */
final class CameraIdleListener implements GoogleMap.OnCameraIdleListener {
    final SharedMapFragment fragment;
    final GoogleMap map;

    CameraIdleListener(SharedMapFragment sharedMapFragment, GoogleMap map) {
        this.fragment = sharedMapFragment;
        this.map = map;
    }

    @Override // com.google.android.gms.maps.GoogleMap.OnCameraIdleListener
    public final void onCameraIdle() {
        this.fragment.sharedMapViewModel.sendBounds(this.map.getProjection().getVisibleRegion().latLngBounds);
    }
}
