package com.meldalio.joyn.location;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.meldalio.googleapis.maps.response.GeocodingResponse;

/**
 * A Location plus its reverse-geocoding result, an optional request id and an own-location flag.
 * No constructor sets these extras; the copy constructor carries over only the Location fields.
 */
public class LocationResponse extends Location {

    private GeocodingResponse response;
    private String requestId;
    private boolean isMyLocation;

    public LocationResponse(String provider) {
        super(provider);
    }

    public LocationResponse(Location location) {
        super(location);
    }

    /**
     * Only the coordinates are set, with an empty provider. Accuracy stays 0 as for any Location
     * without one, so the formatter shows no accuracy text.
     */
    public LocationResponse(LatLng latLng) {
        super("");
        setLatitude(latLng.latitude);
        setLongitude(latLng.longitude);
    }

    /**
     * Returns the formatted address associated with the location or null if no address exists.
     *
     * @return String
     */
    public String getFormattedAddress() {
        return LocationUtils.getFormattedAddress(response);
    }

    /**
     * Returns the LatLng coordinates associated with the location.
     *
     * @return LatLng
     */
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * Returns the identifier for this request.
     *
     * @return String
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Returns address associated with the location (if exists).
     *
     * @return GeocodingResponse
     */
    public GeocodingResponse getResponse() {
        return response;
    }

    /**
     * Indicates whether this location has been marked as the own location.
     *
     * @return boolean
     */
    public boolean isMyLocation() {
        return isMyLocation;
    }

    /**
     * One-way flag; nothing here clears it.
     */
    public void setMyLocation() {
        isMyLocation = true;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResponse(GeocodingResponse response) {
        this.response = response;
    }
}
