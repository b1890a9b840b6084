/*
 * Keeps markers, lines, camera and listeners in memory and redraws its MapView after each change.
 * Unlike the real map, camera changes land at once, and moveCamera calls the idle listener
 * synchronously.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (no registry serves a map SDK for the support library here, and no
 * tile server can be reached): a plain map that keeps the markers, lines and camera the code sets,
 * draws them on an empty background in its MapView, and calls back the listeners the code
 * registers for clicks, long clicks, marker taps, info windows, camera moves and snapshots.
 */
public class GoogleMap implements Marker.Owner, Polyline.Owner {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnCameraIdleListener cameraIdleListener;
    InfoWindowAdapter infoWindowAdapter;
    Marker infoWindowMarker;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        view.showInfoWindow(null);
        view.invalidate();
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera, view.getWidth(), view.getHeight());
        view.invalidate();
        view.placeInfoWindow();
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Unlike the real map, which animates over time and calls onFinish later, this moves at once
     * and calls onFinish before returning; onCancel is never called.
     */
    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * durationMs is ignored and the move is immediate.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    public final void stopAnimation() {
    }

    void panBy(float dx, float dy) {
        Projection p = getProjection();
        android.graphics.Point centre = p.toScreenLocation(camera.target);
        LatLng target = p.fromScreenLocation(new android.graphics.Point(Math.round(centre.x + dx), Math.round(centre.y + dy)));
        camera = new CameraPosition.Builder(camera).target(target).build();
        view.invalidate();
        view.placeInfoWindow();
    }

    void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public final boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public final boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    /**
     * Ignored here, so no location layer appears and no permission is checked, unlike the real
     * map, which throws SecurityException without location permission.
     */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Padding is ignored, so projections and bounds fits use the whole view.
     */
    public final void setPadding(int left, int top, int right, int bottom) {
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Draws the map view as it is now into a bitmap and hands it over. */
    public final void snapshot(SnapshotReadyCallback callback) {
        // Unlike the real map, which calls back later, this stub runs the callback before snapshot
        // returns.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        view.invalidate();
        if (marker == infoWindowMarker) {
            view.showInfoWindow(marker);
        }
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            onInfoWindowChanged(marker, false);
        }
        view.invalidate();
    }

    @Override
    public void onInfoWindowChanged(Marker marker, boolean shown) {
        if (shown) {
            infoWindowMarker = marker;
            view.showInfoWindow(marker);
        } else if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            view.showInfoWindow(null);
        }
    }

    @Override
    public void onPolylineChanged(Polyline polyline) {
        view.invalidate();
    }

    @Override
    public void onPolylineRemoved(Polyline polyline) {
        polylines.remove(polyline);
        view.invalidate();
    }
}
