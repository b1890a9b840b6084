package com.meldalio.googleapis.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meldalio.googleapis.maps.request.GeocodingRequest;
import com.meldalio.googleapis.maps.request.MapImageRequest;
import com.meldalio.googleapis.maps.response.GeocodingResponse;

import timber.log.Timber;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class GoogleMapsApiService {

	protected static final String OUTPUT_TYPE_JSON = "json";
	protected static final String OUTPUT_TYPE_XML = "xml";
	/**
	 * Every URL is built under this https base, and doRequest casts to HttpsURLConnection. A plain
	 * http URL would fail the cast, which is caught and returns null.
	 */
	private static final String API_BASE = "https://maps.googleapis.com/maps/api";
	/**
	 * Applies separately to connect and read, 10 s each.
	 */
	private final static int TIMEOUT = 10000;

	// the supported Google Maps APIs services
	private static final String SERVICE_GEOCODING = "geocode";
	private static final String SERVICE_STATIC_MAP = "staticmap";
	private static final String SERVICE_PLACES = "place";

	/**
	 * Process an HTTP request to a web service and the response.
	 */
	private static byte[] doRequest(String url) {
		// Returns the body only for status 200, and null for any other status or exception.
		URL requestUrl;
		HttpsURLConnection conn = null;
		BufferedInputStream is = null;
		ByteArrayOutputStream output = null;
		try {
			requestUrl = new URL(url);
			conn = (HttpsURLConnection) requestUrl.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Other 2xx codes are treated as failures too.
			if (conn.getResponseCode() == 200) {
				is = new BufferedInputStream(conn.getInputStream());
				byte[] buffer = new byte[1024];
				int bytesRead;
				output = new ByteArrayOutputStream();

				while ((bytesRead = is.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
				return output.toByteArray();
			} else {
				// Log without the query string, which may carry the API key
				int queryStart = url.indexOf('?');
				String loggedUrl = queryStart >= 0 ? url.substring(0, queryStart) : url;
				Timber.d("Invalid response to %1$s: %2$s: %3$s", loggedUrl, conn.getResponseCode(), conn.getResponseMessage());
				return null;
			}
		} catch (Exception e) {
			Timber.e(e, "Do request error.");
		} finally {
			// Cleanup runs on every path, and close failures are ignored.
			if (conn != null) {
				conn.disconnect();
			}
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Encodes a service parameters as string.
	 */
	private static final String getParametersAsQueryString(HashMap<String, String> params) {
		StringBuilder paramString = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (paramString.length() > 0) {
				paramString.append('&');
			}
			paramString.append(Uri.encode(param.getKey(), "UTF-8"));
			paramString.append('=');
			paramString.append(Uri.encode(param.getValue(), "UTF-8"));
		}
		return paramString.toString();
	}

	/**
	 * @return the url for the request
	 */
	private static String getRequestUrl(String service, String function, String format, HashMap<String, String> params) {
        // URL structure
        StringBuilder url = new StringBuilder(API_BASE);
        url.append('/').append(service);
        if (!TextUtils.isEmpty(function)) {
			url.append('/').append(function);
		}
        if (!TextUtils.isEmpty(format)) {
			url.append('/').append(format);
		}
        // The '?' is appended even when there are no parameters.
        url.append('?').append(getParametersAsQueryString(params));

		return url.toString();
	}

	/**
	 * perform reverse geocoding for any location on Earth
	 * @param request {@link GeocodingRequest}
	 * @param key {@link String} the google maps api key
	 * @return the {@link GeocodingResponse}
	 */
	public static GeocodingResponse getReverseGeocoding(GeocodingRequest request, String key) {
		if (null == request) {
			return null;
		}
		// The key is set before the URL is built, so it travels in the query string; that is why
		// doRequest logs URLs without it.
		request.setKey(key);
		String querySting = getRequestUrl(SERVICE_GEOCODING, null, OUTPUT_TYPE_JSON, request.getParameters());
		byte[] response = doRequest(querySting);
		if (null != response) {
			try {
				// Parse failures are logged and return null, the same as a failed request.
				return new Gson().fromJson(new String(response), GeocodingResponse.class);
			} catch (Exception e) {
				Timber.e(e,"Couldn't get the reverse geocode.");
			}
		}
		return null;
	}

	/**
	 * load the static map image for the request
	 * @param request {@link MapImageRequest}
	 * @return the {@link Bitmap} or null
	 */
	public static Bitmap getStaticMapImage(MapImageRequest request) {
		String querySting = getRequestUrl(SERVICE_STATIC_MAP, null, null, request.getParameters());
		byte[] response = doRequest(querySting);
		if (null != response) {
			try {
				// decodeByteArray returns null for data that is not an image.
				return BitmapFactory.decodeByteArray(response, 0, response.length);
			} catch (Exception e) {
				Timber.e(e, "Couldn't get the map image.");
			}
		}
		return null;
	}
	/**
	 * 
	 * @param request {@link MapImageRequest}
	 * @return the static map image url
	 */
    public static String getStaticMapImageUrl(MapImageRequest request){
        // Builds the same URL as getStaticMapImage without fetching it.
        return getRequestUrl(SERVICE_STATIC_MAP, null, null, request.getParameters());
    }

}
