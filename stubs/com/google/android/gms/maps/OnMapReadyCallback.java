package com.google.android.gms.maps;

/** Stand-in for Google Maps (no registry serves a map SDK for the support library here; see GoogleMap): told when a map is ready for use. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
