/*
 * Builds camera updates that the map applies at once to its current camera. fit picks the centre
 * of the bounds and the largest zoom at which both spans fit. No update here clamps the zoom,
 * unlike the real map, which keeps it within its minimum and maximum levels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Stand-in for Google Maps (no registry serves a map SDK for the support library here; see GoogleMap): makes camera changes. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, w, h) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, w, h) -> new CameraPosition.Builder(current).target(target).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition.Builder(current).target(target).zoom(zoom).build());
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition.Builder(current).zoom(zoom).build());
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate((current, w, h) -> new CameraPosition.Builder(current).zoom(current.zoom + amount).build());
    }

    /** Fits the bounds in the view, less the padding on each side; the view must have been laid out. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h) -> fit(current, bounds, w, h, padding));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, w, h) -> fit(current, bounds, width, height, padding));
    }

    private static CameraPosition fit(CameraPosition current, LatLngBounds bounds, int width, int height, int padding) {
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        double span = bounds.northeast.longitude - bounds.southwest.longitude;
        if (span < 0) {
            span += 360.0;
        }
        double unit = Projection.worldSize(0);
        double dx = span / 360.0 * unit;
        double dy = Projection.worldY(bounds.southwest.latitude, unit) - Projection.worldY(bounds.northeast.latitude, unit);
        double availW = Math.max(1, width - 2 * padding);
        double availH = Math.max(1, height - 2 * padding);
        double zoomX = dx <= 0 ? 21 : Math.log(availW / dx) / Math.log(2);
        double zoomY = dy <= 0 ? 21 : Math.log(availH / dy) / Math.log(2);
        float zoom = (float) Math.min(zoomX, zoomY);
        return new CameraPosition.Builder(current).target(bounds.getCenter()).zoom(zoom).build();
    }
}
