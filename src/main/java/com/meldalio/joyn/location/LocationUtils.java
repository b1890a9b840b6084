package com.meldalio.joyn.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.meldalio.googleapis.maps.GoogleMapsApiRequestCreator;
import com.meldalio.googleapis.maps.GoogleMapsApiService;
import com.meldalio.googleapis.maps.response.GeocodingResponse;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationUtils {

    public static final int INVALID_LOCATION = 0;
    /**
     * 60000 ms, one minute. It is both the "significantly newer/older" window and the fixed GPS
     * minimum interval.
     */
    private static final int MIN_REQUEST_TIME = 1000 * 60;
    private static final int MIN_REQUEST_DISTANCE = 20;
    private static final String TELEKOM_MAGENTA = "0xE20074";
    private static final int MAPS_SCALE = 2;
    private static final int MAPS_PICTURE_DIM_SIZE = 400;
    private static final int MAPS_ZOOM_LEVEL = 15;
    /**
     * Metres of worse accuracy still accepted from a newer fix of the same provider.
     */
    private static final int THRESHOLD_VALUE_LESS_ACCURACY = 200;

    /**
     * Create a coarse criteria.
     *
     * @return Criteria
     */
    public static Criteria createCoarseCriteria() {

        // A new Criteria is built on every call, so callers may change theirs without affecting
        // others.
        Criteria mCriteria = new Criteria();

        mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        mCriteria.setAltitudeRequired(false);
        mCriteria.setBearingRequired(false);
        mCriteria.setCostAllowed(true);
        mCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);

        return mCriteria;
    }

    /**
     * Request address lookup for {@link Location}. This service uses
     * Google Map API in order to get information about the given {@link Location}.
     *
     * @param location  {@link Location}
     * @param callback {@link LocationAddressLookupCallback}
     */
    public static void doLocationAddressLookupAsync(Location location, LocationUtils.LocationAddressLookupCallback callback) {
        // Uses the shared thread pool, so lookups run in parallel rather than queued one after
        // another. The callback is called on the main thread.
        new LocationAddressLookupTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
    }

    /**
     * Create a text message containing location information.
     *
     * @param addressComponent
     * @return location message
     */
    public static String generateLocationMsg(HashMap<String, String> addressComponent) {

        // A null map gives "". Route "Main St", number "5", postal "12345", locality "Town" gives
        // "Main St 5, 12345 Town".
        StringBuilder placeToMessage = new StringBuilder();

        if (addressComponent != null) {
            String street            = "" ;
            String streetNum         = "";
            String residency         = "";
            String postalCode        = "";
            String locality          = "";
            String sublocality       = "";
            String country           = "";

            if (addressComponent.containsKey("route")) {
                street = addressComponent.get("route");
            }

            if (addressComponent.containsKey("street_number")) {
                streetNum = addressComponent.get("street_number");
            }

            if (addressComponent.containsKey("postal_code")) {
                postalCode = addressComponent.get("postal_code");
            }

            if (addressComponent.containsKey("locality")) {
                locality = addressComponent.get("locality");
            }

            if (addressComponent.containsKey("sublocality")) {
                sublocality = addressComponent.get("sublocality");
            }

            if (addressComponent.containsKey("country")) {
                country = addressComponent.get("country");
            }

            // Without a route the street number is dropped and the sublocality stands in.
            if (!StringUtils2.isBlank(street)) {
                street += " " + streetNum;
            } else {
                // Without a street the sublocality takes its place
                street = sublocality;
            }

            // Missing parts leave stray spaces that trim removes: postal "12345" alone gives
            // "12345".
            residency = postalCode + " " + locality;

            if (!StringUtils2.isBlank(street)) {
                placeToMessage.append(street.trim());
            }

            if (!StringUtils2.isBlank(residency)) {
                if (placeToMessage.length() > 0) {
                    placeToMessage.append(", ");
                }
                placeToMessage.append(residency.trim());
            }

            // The country is used only when nothing else was produced.
            if (StringUtils2.isBlank(placeToMessage)) {
                placeToMessage.append(country);
            }
        }

        return placeToMessage.toString();
    }

    /**
     * Parses the response from the Geocoding API and builds a map with address components.
     *
     * @param response
     * @return the {@link HashMap} containing address components if found.
     */
    public static HashMap<String, String> getAddressComponents(GeocodingResponse response) {
        // Returns null, not an empty map, when the response is null, the status is not "OK", there
        // are no results, or the first result has no components. Only the first result is read.
        HashMap<String, String> dict = null;

        if (response == null) {
            return dict;
        }

        String status = response.getStatus();

        if (!"OK".equals(status)) {
            return dict;
        }

        if (CollectionUtils.isEmpty(response.getResults())) {
            return dict;
        }

        List<GeocodingResponse.AddressComponent> addressComponentList = response.getResults().get(0).getAddress_components();
        if (CollectionUtils.isEmpty(addressComponentList)) {
            return dict;
        }

        dict = new HashMap<>();

        for (GeocodingResponse.AddressComponent component : addressComponentList) {
            // A component with several recognised types is stored under each of them. A later
            // component of the same type overwrites the earlier value. Map keys equal the API type
            // names, and other types are skipped.
            for (String type : component.getTypes()) {

                    String key;

                    if ("street_number".equals(type)) {
                        key = "street_number";
                    } else if ("route".equals(type)) {
                        key = "route";
                    } else if ("locality".equals(type)) {
                        key = "locality";
                    } else if ("sublocality".equals(type)) {
                        key = "sublocality";
                    } else if ("country".equals(type)) {
                        key = "country";
                    } else if ("postal_code".equals(type)) {
                        key = "postal_code";
                    } else {
                        continue;
                    }

                    dict.put(key, component.getLong_name());
            }
        }

        return dict;
    }

    /**
     * Given the two below location decide whether the new one is better using following prioritization rules:
     *  - A new location is always better than no location.
     *  - A significantly newer location is better, a significantly older one is not.
     *  - A more accurate location is better.
     *  - A newer location that is no less accurate is better.
     *  - A newer location that is not significantly less accurate and comes from the same provider is better.
     *
     * @param newLocation     new location found
     * @param currentLocation the current location.
     * @return true if the new location is better than the current one.
     */
    public static boolean getBestLocation(Location newLocation, Location currentLocation) {
        // newLocation must be non-null; only currentLocation is checked.
        if (currentLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // A fix 90 s newer always wins and one 90 s older always loses. Within a minute: 30 s
        // newer at 50 m against 40 m wins only from the same provider, and one more than 200 m
        // worse never wins.
        long timeDelta = newLocation.getTime() - currentLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > MIN_REQUEST_TIME;
        boolean isSignificantlyOlder = timeDelta < -MIN_REQUEST_TIME;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The difference is cut to an int, so a fix up to 1 m worse counts as equally accurate. A
        // fix without accuracy reports 0 and so ranks as more accurate than any fix that has one.
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > THRESHOLD_VALUE_LESS_ACCURACY;

        // Null providers compare as "", so two fixes without a provider count as the same
        // provider.
        String newProvider = newLocation.getProvider() != null ? newLocation.getProvider() : "";
        String currProvider = currentLocation.getProvider() != null ? currentLocation.getProvider() : "";
        boolean isFromSameProvider = newProvider.equals(currProvider);

        // Better accuracy wins even for a fix up to a minute older.
        if (isMoreAccurate) {
            Timber.i("New location is more accurate");
            return true;
        } else if (isNewer && !isLessAccurate) {
            Timber.i("New location is newer and not less accurate");
            return true;
        } else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Returns the formatted address from add given the GeocodingResponse.
     *
     * @param response
     * @return null if not address couldn't be found.
     */
    public static String getFormattedAddress(GeocodingResponse response) {
        String formattedAddress = null;

        // Reads only the first result; null when the status is not "OK" or there are no results.
        if (response != null && "OK".equals(response.getStatus()) && !CollectionUtils.isEmpty(response.getResults())) {
            GeocodingResponse.GeocodingResultEntry geocodingResultEntryFormatted = response.getResults().get(0);
            formattedAddress = geocodingResultEntryFormatted.getFormatted_address();
        }

        return formattedAddress;
    }

    /**
     * Given the GeocodingResponse find and return the address components defined by the given keys.
     * For the valid key see {@link #getAddressComponents(GeocodingResponse)}).
     *
     * @param response
     * @param keys
     * @return
     */
    public static String getFormattedComponentsAddress(GeocodingResponse response, String... keys) {
        Map<String, String> addressComponents = getAddressComponents(response);
        List<String> addressValues = new ArrayList<>();

        // Values keep the order of the given keys; absent keys are skipped. Keys "route" and
        // "locality" give "Main St, Town".
        for (String key: keys) {
            if (addressComponents != null && addressComponents.containsKey(key)) {
                addressValues.add(addressComponents.get(key));
            }
        }

        return TextUtils.join(", ", addressValues.toArray());
    }

    /**
     * Parses the given GeocodingResponse an return only route (street) name with postal code and city residency.
     *
     * @param response
     * @return formatted address or null when there is no address.
     */
    public static String getFormattedShortAddress(GeocodingResponse response) {
        String formattedAddress = null;

        // Route "Main St", postal "12345" and locality "Town" give "Main St, 12345 Town". The
        // result is empty when none of the three is present.
        if (response != null && "OK".equals(response.getStatus()) && !CollectionUtils.isEmpty(response.getResults())) {

            Map<String, String> addressComponents = getAddressComponents(response);
            StringBuilder builder = new StringBuilder();

            if (addressComponents.containsKey("route")) {
                builder.append(addressComponents.get("route"));
                builder.append(",");
            }

            if (addressComponents.containsKey("postal_code")) {
                builder.append(" ");
                builder.append(addressComponents.get("postal_code"));
            }

            if (addressComponents.containsKey("locality")) {
                builder.append(" ");
                builder.append(addressComponents.get("locality"));
            }

            formattedAddress = builder.toString();
        }

        return formattedAddress;
    }

    /**
     * Wrapper of {@link GoogleMapsApiService#getStaticMapImage} to get
     * a Google Maps Static Bitmap from Location coordinate.
     *
     * @param latitude
     * @param longitude
     * @return the static map image.
     * @see GoogleMapsApiService#getStaticMapImage
     */
    public static Bitmap getGoogleMapImage(double latitude, double longitude) {

        // Zoom 15, scale 2 and a 400 by 400 size, shared with getGoogleMapsImageUrl so the bitmap
        // and the URL describe the same image.
        return GoogleMapsApiService.getStaticMapImage(GoogleMapsApiRequestCreator.createRequestMapMarkerLocationImage(
                latitude, longitude,
                MAPS_ZOOM_LEVEL, MAPS_SCALE,
                TELEKOM_MAGENTA,
                MAPS_PICTURE_DIM_SIZE, MAPS_PICTURE_DIM_SIZE
        ));
    }

    /**
     * Wrapper of {@link GoogleMapsApiService#getStaticMapImage} to get
     * a Google Maps Static Bitmap from Location coordinate.
     *
     * @param latitude
     * @param longitude
     * @param width
     * @param height
     * @return the static map image.
     * @see GoogleMapsApiService#getStaticMapImage
     */
    public static Bitmap getGoogleMapImage(double latitude, double longitude, int width, int height) {

        // Same zoom, scale and marker as the square overload; only the size is the caller's.
        return GoogleMapsApiService.getStaticMapImage(GoogleMapsApiRequestCreator.createRequestMapMarkerLocationImage(
                latitude, longitude, MAPS_ZOOM_LEVEL, MAPS_SCALE,
                TELEKOM_MAGENTA, width, height
        ));
    }

    /**
     * Wrapper of {@link GoogleMapsApiService#getStaticMapImageUrl}.
     *
     * @param latitude
     * @param longitude
     * @return url to Google Maps Static Image Bitmap
     */
    public static String getGoogleMapsImageUrl(double latitude, double longitude) {

        // Builds the URL only; nothing is fetched here.
        return GoogleMapsApiService.getStaticMapImageUrl(GoogleMapsApiRequestCreator.createRequestMapMarkerLocationImage(
                latitude, longitude, MAPS_ZOOM_LEVEL, MAPS_SCALE,
                TELEKOM_MAGENTA,
                MAPS_PICTURE_DIM_SIZE, MAPS_PICTURE_DIM_SIZE
        ));
    }

    /**
     * Build a Google Map url from shared {@link Location}.
     *
     * @return A Google Map url <code>.../maps?q=latitude,longitude(suffixNameHere)</code>.
     */
    public static String googleMapsUrlBuilder(Context context, double latitude, double longitude) {
        // Coordinates use Java's double-to-string conversion; 52.5 and 13.4 give
        // "q=52.5,13.4(label)", with the localized suffix shown as the marker label.
        return "http://maps.google.com/maps?q=" + latitude + "," + longitude + "(" + context.getString(R.string.location_google_map_url_suffix) + ")";
    }

    /**
     * Check if location is enabled.
     *
     * @param context used to check the location
     * @return if location is available or not
     */
    public static boolean isLocationEnabled(Context context) {
        // If LOCATION_MODE is missing, mode stays 0, which equals LOCATION_MODE_OFF, so the
        // missing setting counts as disabled.
        int mode = 0;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            Timber.e(e, "Problem check if location is enabled");
        }

        return (mode != Settings.Secure.LOCATION_MODE_OFF);
    }

    public static void requestLocationUpdates(final LocationManager locationManager, final LocationListener locationListener, final Criteria criteria, final long minTime, final long minDistance) {
        // Each call starts a new thread. Any exception, including a missing permission or a null
        // best provider, is only logged and never reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("Requesting location update...");
                    // The best provider is chosen again at request time. Its callbacks are
                    // delivered on the main looper.
                    locationManager.requestLocationUpdates(locationManager.getBestProvider(criteria, true), minTime, minDistance, locationListener, Looper.getMainLooper());
                    //check if GPS is available and add it as location provider
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // GPS always uses the fixed one-minute and 20 m limits, whatever the
                        // caller asked for. Both registrations share one listener, so a single
                        // removeUpdates with that listener ends both.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_REQUEST_TIME, MIN_REQUEST_DISTANCE, locationListener, Looper.getMainLooper());
                        Timber.d("Requesting location via GPS");
                    }
                } catch (Exception e) {
                    Timber.e(e, "Error during the request for location.");
                }
            }
        }).start();
    }

    /**
     * Callback for get {@link GeocodingResponse} address results of reverse geocoding location.
     *
     * @see LocationAddressLookupTask
     */
    public interface LocationAddressLookupCallback {
        void onAddressFound(GeocodingResponse geocodingResponse);
        void onError();
    }

    /**
     * No-op implementation, so callers override only the callback they need.
     */
    public static class LocationAddressLookupCallbackImpl implements  LocationAddressLookupCallback {
        @Override
        public void onAddressFound(GeocodingResponse geocodingResponse) {

        }

        @Override
        public void onError() {

        }
    }

    /**
     * Async task for reverse geocoding lookup.
     * <p>
     * The result of the request is delivered to the {@link LocationAddressLookupCallback}.
     */
    public static class LocationAddressLookupTask extends AsyncTask<Location, Void, GeocodingResponse> {

        /**
         * Must be non-null; onPostExecute calls it without a check.
         */
        private LocationAddressLookupCallback mCallback;

        public LocationAddressLookupTask(LocationAddressLookupCallback nCallback) {
            mCallback = nCallback;
        }

        @Override
        protected GeocodingResponse doInBackground(Location... params) {
            // Exactly one location is expected; only the first argument is read.
            Timber.d("LocationAddressLookupTask: location is %s", params[0]);
            return GoogleMapsApiService.getReverseGeocoding(GoogleMapsApiRequestCreator.createRequestReverseGeocoding(params[0]),
                    RcsApplication.getInstance().getString(R.string.geocoding_API_KEY));
        }

        @Override
        protected void onPostExecute(GeocodingResponse geocodingResponse) {
            Timber.d("LocationAddressLookupTask response %s", geocodingResponse);
            // A null response or any non-"OK" status, ZERO_RESULTS included, goes to onError.
            if (geocodingResponse == null || !"OK".equals(geocodingResponse.getStatus())) {
                mCallback.onError();
            } else {
                mCallback.onAddressFound(geocodingResponse);
            }
        }
    }
}
