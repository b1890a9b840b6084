package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (see GoogleMap): the area the camera shows, as the bounds that hold it.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
