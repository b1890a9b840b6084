/*
 * Only the scroll setting changes what the MapView does; every other flag is just stored.
 */
package com.google.android.gms.maps;

/** Stand-in for Google Maps (no registry serves a map SDK for the support library here; see GoogleMap): which gestures and controls the map view honours. */
public final class UiSettings {
    boolean scrollGestures = true;
    boolean zoomGestures = true;
    boolean compass = true;
    boolean mapToolbar = true;
    boolean zoomControls;
    boolean allGestures = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
        scrollGestures = enabled;
        zoomGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
