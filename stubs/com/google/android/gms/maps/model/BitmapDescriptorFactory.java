package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (no registry serves a map SDK for the support library here; see GoogleMap): makes marker icons. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

    /** The default marker, drawn as a dot. */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(0);
    }
}
