package com.meldalio.joyn.location.ui;

import android.location.Location;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldalio.joyn.R;
import com.meldalio.joyn.location.LocationResponse;

import timber.log.Timber;

/**
 * Exposes functionality for interaction with usual GoogleMap usecases
 */
public class GoogleMapHandler {

    /**
     * Set to null by clear(); every method guarded by isReady() does nothing after that.
     */
    protected GoogleMap map;
    /**
     * Fixed at construction; when false, refreshCameraPosition drops every camera update instead
     * of applying it.
     */
    private boolean cameraMovementEnabled;

    /**
     * Tilt in degrees used by refreshCameraPosition(LatLng) and by zoom().
     */
    private static final int CAMERA_TILT = 30;
    /**
     * Zoom level used by refreshCameraPosition(LatLng); zoom() scales the current zoom instead.
     */
    private static final int CAMERA_ZOOM_LEVEL = 15;

    /**
     * @param googleMap - base instance of GoogleMap
     * @param cameraMovementEnabled - whether request for camera movement should be accepted or ignored
     */
    public GoogleMapHandler(GoogleMap googleMap, boolean cameraMovementEnabled) {

        this.map = googleMap;
        this.cameraMovementEnabled = cameraMovementEnabled;
    }

    /**
     * @param markerOptions - options of the marker to add
     * @param title - title of the marker
     * @param description - descriptin of the marker
     * @return instance of created marker, or null if the map is not ready
     */
    private Marker addMarker(MarkerOptions markerOptions, String title, String description) {

        if (!isReady()) {

            return null;
        }

        // Title and snippet are set on the returned marker, which is where InfoAdapter.render
        // reads them.
        Marker marker = map.addMarker(markerOptions);

        marker.setTitle(title);
        marker.setSnippet(description);

        return marker;
    }

    /**
     * @param enabled - whether scroll gestures should be enabled or disabled
     */
    private void setScrollGestires(boolean enabled) {

        // Checks the field directly instead of isReady(), so nothing is logged once the map has
        // been released.
        if (map != null) {

            map.getUiSettings().setScrollGesturesEnabled(enabled);
        }
    }

    /**
     * Adds a marker at the location of the response. If response is null - no marker is added.
     *
     * @param response - new information about location
     * @param title - title of the marker
     * @param description - description of the marker
     * @return instance of created marker
     */
    public Marker addMarker(LocationResponse response, String title, String description) {

        if (response == null) {

            Timber.d("Can't add marker. Location not available.");
            return null;
        }

        return addMarker(new MarkerOptions().position(response.getLatLng()), title, description);
    }

    /**
     * Add marker with custom icon
     * 
     * @param response - new information about location
     * @param title - title of the marker
     * @param description - description of the marker
     * @param markerIconResId - resourceId of the image
     * @return instance of created marker
     */
    public Marker addMarker(LocationResponse response, String title, String description, @DrawableRes int markerIconResId) {

        if (response == null) {

            Timber.d("Can't add marker. Location not available.");
            return null;
        }

        return addMarker(new MarkerOptions().position(response.getLatLng())
                .icon(BitmapDescriptorFactory.fromResource(markerIconResId)),
                title,
                description);
    }

    /**
     * Removes all the markers, polylines, polygons, overlays, etc from the map and releases the map.
     */
    public void clear() {
        // Only a map that is still set is cleared and released, so a second call just logs and
        // returns.
        if (isReady()) {
            map.clear();
            map = null;
        }
    }

    public void disableScrollGestures() {

        setScrollGestires(false);
    }

    public void enabledScrollGestures() {

        setScrollGestires(true);
    }

    /**
     * @return ready instance of google map
     */
    public GoogleMap getMap() {

        return map;
    }

    /**
     * Logs every time it returns false.
     */
    boolean isReady() {

        if (map == null) {

            Timber.d("Map not ready, aborting operation");
            return false;
        }

        return true;
    }

    /**
     * Moves the camera to the given location
     * @param location - location to set camera to
     */
    public void refreshCameraPosition(Location location) {
        // Goes through the LatLng overload, so the fixed zoom and tilt apply.
        refreshCameraPosition(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Animates the camera with the given update, if camera movement is enabled
     * @param position - camera update to apply
     */
    public void refreshCameraPosition(CameraUpdate position) {

        if(!isReady()){
            return;
        }

        // Updates are dropped, not queued, while camera movement is disabled.
        if (cameraMovementEnabled) {

            map.animateCamera(position);
        }
    }

    /**
     * Refreshes location for camera target
     *
     * @param latLng - new location for camera target
     */
    public void refreshCameraPosition(LatLng latLng) {

        // Every move lands at zoom 15 and tilt 30; only the target comes from the argument.
        refreshCameraPosition(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(latLng)
                .zoom(CAMERA_ZOOM_LEVEL)
                .tilt(CAMERA_TILT)
                .build()));
    }


    public void setInfoWindowAdapterView(View mapInfoView) {

        if (!isReady()) {

            Timber.d("Can't set MapInfoAdapter, map not ready");
            return;
        }

        // Replaces any adapter set before; the same View instance serves every marker.
        map.setInfoWindowAdapter(new InfoAdapter(mapInfoView));
    }

    /**
     * Returns null only when the map is released; a null response leaves the marker where it is
     * and returns it unchanged.
     */
    public Marker updateMarker(@NonNull Marker marker, @Nullable LocationResponse locationResponse) {

        if (!isReady()) {
            return null;
        }

        if (locationResponse != null) {

            Timber.d("Update marker with new location [location:%1$s]", locationResponse );
            marker.setPosition(locationResponse.getLatLng());
        }

        return marker;
    }

    /**
     * Both callbacks return the same bound view; since GoogleMap uses a non-null getInfoWindow
     * result, the whole window is the custom layout.
     */
    static class InfoAdapter implements GoogleMap.InfoWindowAdapter {

        @BindView(R.id.location_marker_info_window)     View infoWindow;
        @BindView(R.id.location_marker_info_title)      TextView title;
        @BindView(R.id.location_marker_info_snippet)    TextView snippet;

        InfoAdapter(View infoWindow) {

            ButterKnife.bind(this, infoWindow);
        }

        private View render(Marker marker) {

            // The single view is refilled for each marker, so only one info window's text is
            // current at a time.
            title.setText(marker.getTitle());
            snippet.setText(marker.getSnippet());
            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {

            return render(marker);
        }

        @Override
        public View getInfoWindow(Marker marker) {

            return render(marker);
        }
    }


    /**
     * Multiplies the current zoom by v and keeps the current target, e.g. zoom 14 with v 1.1 gives
     * 15.4. Tilt is reset to 30, and 25 is the animation length in milliseconds.
     */
    public void zoom(float v) {
        if (!isReady()) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(map.getCameraPosition().target)
                        .zoom(map.getCameraPosition().zoom * v)
                        .tilt(CAMERA_TILT)
                        .build()),
                25, /* GoogleMap.CancelableCallback */ null);
    }
}
