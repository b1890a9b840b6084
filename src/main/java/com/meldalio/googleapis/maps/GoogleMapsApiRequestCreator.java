package com.meldalio.googleapis.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.meldalio.googleapis.maps.request.GeocodingRequest;
import com.meldalio.googleapis.maps.request.MapImageRequest;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stateless factories. Geocoding requests take their language from the device's default locale.
 */
public class GoogleMapsApiRequestCreator {
	
	/**
	 * Creates a {@link GeocodingRequest} to get an address candidate for given address.
	 * 
	 * @param address to geocode
	 * @return request params represented by a {@link GeocodingRequest}
	 */
	public static GeocodingRequest createRequestAddressGeocoding(String address) {
		ArrayList<String> postalComponents = new ArrayList<String>();
		postalComponents.add("locality");
		postalComponents.add("administrative_area");
		GeocodingRequest params = new GeocodingRequest(address, null, postalComponents, true);
		// This is the language code only, e.g. "de" for a German locale, without the country.
		params.setLanguage(Locale.getDefault().getLanguage());
		return params;
	}

	/**
	 * Creates a {@link MapImageRequest} to get the image of a requested location.
	 * 
	 * @param latitude {@link Double}
	 * @param longitude {@link Double}
	 * @param zoomLevel {@link Integer}
	 * @param scale {@link Integer}
	 * @param makerColor marker color {@link String}
	 * @param height {@link Integer}
	 * @param width {@link Integer}
	 * @return request params represented by a {@link MapImageRequest}
	 */
	public static MapImageRequest createRequestMapMarkerLocationImage(double latitude, double longitude,
			int zoomLevel, int scale, String makerColor, int height, int width) {
		String center = latitude + "," + longitude;
		// The size is width first, even though height comes first in the parameters, e.g. width
		// 600 and height 300 give "600x300".
		String size = width + "x" + height;
		// This gives one marker at the centre, e.g. "color:red|52.5,13.4".
		String markers = "color:" + makerColor + "|" + center;
		MapImageRequest params = new MapImageRequest(markers, center, zoomLevel, size, true);
		params.setScale(scale);
		return params;
	}
	/**
	 * Creates a {@link MapImageRequest} to get the image of a requested location.
	 * 
	 * @param location {@link Location}
	 * @param zoomLevel {@link Integer}
	 * @param scale {@link Integer}
	 * @param makerColor marker color {@link String}
	 * @param height {@link Integer}
	 * @param width {@link Integer}
	 * @return request params represented by a {@link MapImageRequest}
	 */
	public static MapImageRequest createRequestMapMarkerLocationImage(Location location, int zoomLevel, int scale,
			String makerColor, int height, int width) {
		// A null location yields a null request rather than an exception.
		if (null == location) {
			return null;
		}
		return createRequestMapMarkerLocationImage(location.getLatitude(), location.getLongitude(), zoomLevel, scale,
				makerColor, height, width);
	}
	/**
	 * Creates a {@link GeocodingRequest} to get the reverse geocoded address for
	 * any location on Earth.
	 * 
	 * @param latitude {@link Double}
	 * @param longitude {@link Double}
	 * @return request params represented by a {@link GeocodingRequest}
	 */
	private static GeocodingRequest createRequestReverseGeocoding(double latitude, double longitude) {
		// Reverse lookup: the address is null and the coordinates go in as "lat,lng".
		GeocodingRequest params = new GeocodingRequest(null, latitude + "," + longitude, null, true);
		params.setLanguage(Locale.getDefault().getLanguage());
		return params;
	}

	/**
	 * Creates a request for the reverse geocoded address of any location on Earth.
	 * 
	 * @param location {@link Location}
	 * @return request params represented by a {@link GeocodingRequest}
	 */
	public static GeocodingRequest createRequestReverseGeocoding(Location location) {
		if (null == location) {
			return null;
		}
		return createRequestReverseGeocoding(location.getLatitude(), location.getLongitude());
	}
	
	/**
	 * Creates a request for the reverse geocoded address of any location on Earth.
	 * 
	 * @param latLan {@link LatLng}
	 * @return request params represented by a {@link GeocodingRequest}
	 */
	public static GeocodingRequest createRequestReverseGeocoding(LatLng latLan) {
		// A null LatLng yields a null request.
		if (null == latLan) {
			return null;
		}
		return createRequestReverseGeocoding(latLan.latitude, latLan.longitude);
	}

}
