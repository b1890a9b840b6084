/*
 * Builds custom info windows for map markers. A marker with no title and no snippet is given
 * either a loading text or a short address from a stored geocoding response. Callers first
 * register a position with addMarkerLoadingAddress, then pass its response to addMarkerAddress.
 * That moves the position from the loading set to the address map and, if the window is open for
 * that position, redraws it. getInfoWindow remembers the last marker it drew so this redraw can
 * happen. Positions are matched by LatLng equality, so the coordinates must be exactly the same.
 */
package com.meldalio.joyn.location.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldalio.googleapis.maps.response.GeocodingResponse;
import com.meldalio.joyn.R;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.rcslib.ui.widget.TintManager;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    /**
     * Geocoding results by marker position; a position in this map is not placed back in the
     * loading set.
     */
    private Map<LatLng, GeocodingResponse> markersAddress;
    private Set<LatLng> markersLoadingAddress;
    private Marker lastShownMarker;

    private TintManager tintManager;

    public MarkerInfoAdapter(Context context) {
        this.context = context;
        this.markersAddress = new HashMap<>();
        this.markersLoadingAddress = new HashSet<>();

        tintManager = new TintManager(context);
    }

    public void addMarkerAddress(LatLng position, GeocodingResponse response) {
        // getInfoWindow checks the loading set first, so the position has to leave it or the
        // loading text would keep showing.
        markersLoadingAddress.remove(position);
        markersAddress.put(position, response);

        if (lastShownMarker != null) {

            if (lastShownMarker.getPosition().equals(position) && lastShownMarker.isInfoWindowShown()) {
                // Showing the window again makes the map call getInfoWindow anew, which now finds
                // the address.
                lastShownMarker.showInfoWindow();
            }
        }
    }

    public void addMarkerLoadingAddress(LatLng position) {
        // A position whose address is already known never goes back to the loading state.
        if (! markersAddress.containsKey(position)) {
            markersLoadingAddress.add(position);
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // we do not use this
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        lastShownMarker = marker;

        String address = null;
        String title = marker.getTitle();
        String desc = marker.getSnippet();

        // Only markers without their own title and snippet get the loading or address text, used
        // as the title.
        if (StringUtils2.isBlank(title) && StringUtils2.isBlank(desc)) {

            if (markersLoadingAddress.contains(marker.getPosition())) {
                address = context.getString(R.string.contact_profile_precall_location_loading);
            } else if (markersAddress.containsKey(marker.getPosition())) {
                address = LocationUtils.getFormattedShortAddress(
                        markersAddress.get(marker.getPosition()));
            }
            else {
                // With no text to show, returning null makes the map ask getInfoContents, which
                // also returns null, so the map draws its default window.
                return null;
            }

            title = address;
        }

        View view = LayoutInflater.from(context)
                .inflate(R.layout.location_marker_info, null, false);

        View infoWindow = view.findViewById(R.id.location_marker_info_window);
        int backgroundColor = ViewUtils.resolveThemeAttr(
                view.getContext(),
                R.attr.customDialogBackgroundColor);
        // mutate keeps the tint on this window's background from changing other views that share
        // the same drawable.
        TintManager.applyColorFilter(infoWindow.getBackground().mutate(), backgroundColor);

        TextView titleTextView = ((TextView) view.findViewById(R.id.location_marker_info_title));
        titleTextView.setText(title);
        titleTextView.setVisibility(StringUtils2.isBlank(title)? View.GONE : View.VISIBLE);

        TextView descTextView = ((TextView) view.findViewById(R.id.location_marker_info_snippet));
        descTextView.setText(desc);
        descTextView.setVisibility(StringUtils2.isBlank(desc)? View.GONE : View.VISIBLE);

        view.findViewById(R.id.location_marker_info_icon).setVisibility(View.GONE);

        return view;
    }

    public GeocodingResponse getMarkerAddress(LatLng latLng) {
        return markersAddress.get(latLng);
    }

    public boolean hasMarkerAddress(LatLng latLng) {
        return markersAddress.containsKey(latLng);
    }
}
