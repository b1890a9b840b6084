package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (no registry serves a map SDK for the support library here; see GoogleMap): a marker icon, as a drawable resource id. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
