/*
 * Geocodes searches and the device's own location off the main thread, and publishes the results,
 * error messages and one-shot notifications through three LiveData streams that the UI observes.
 * Each findLocation overload wraps its input in a LocationResponse and starts an
 * AddressLookupTask, cancelling the previous search first. init creates a LocationHelper with this
 * view model as its listener and geocodes the last known location. If Play services and a network
 * are present, init then requests updates. Fixes arriving in onLocationChanged use a separate task
 * field, so a new fix never cancels a running search. onCleared stops updates and cancels both
 * tasks.
 */
package com.meldalio.joyn.location.ui.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.meldalio.googleapis.maps.GoogleMapsApiRequestCreator;
import com.meldalio.googleapis.maps.GoogleMapsApiService;
import com.meldalio.googleapis.maps.request.GeocodingRequest;
import com.meldalio.googleapis.maps.response.GeocodingResponse;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.location.LocationHelper;
import com.meldalio.joyn.location.LocationResponse;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.NetworkUtils2;
import com.meldalio.rcslib.utils.livedata.MessageEventLiveData;
import com.meldalio.rcslib.utils.livedata.SingleEventLiveData;
import timber.log.Timber;

public class LocationLookupViewModel extends AndroidViewModel implements LocationListener {

    /**
     * Error and status texts as string resources, shown to the user.
     */
    private final MessageEventLiveData feedbackMessage = new MessageEventLiveData();
    /**
     * One-shot events asking the UI to prompt for location services or to report a Google API
     * error.
     */
    private final SingleEventLiveData<Notification> notificationEvent = new SingleEventLiveData<>();
    /**
     * Latest geocoded result, from a search or from the device location; observers tell them apart
     * by request id and the my-location mark.
     */
    private final MutableLiveData<LocationResponse> locationData = new MutableLiveData<>();

    /**
     * Current best device fix; onLocationChanged compares each new fix against it, and it is null
     * until a first location is known.
     */
    private LocationResponse myLocation;

    /**
     * Lookup for searches and for the last known location in init; each findLocation replaces and
     * cancels it.
     */
    private AddressLookupTask addressLookupTask;

    /**
     * Lookup for live device fixes only, replaced on each accepted fix.
     */
    private AddressLookupTask myLocationLookupTask;

    private LocationHelper locationHelper;

    /**
     * LocationServices is raised when no location provider is available; GoogleApiError is raised
     * when geocoding reports OVER_QUERY_LIMIT.
     */
    public enum Notification {
        LocationServices, GoogleApiError
    }

    public LocationLookupViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Static, so it holds only the three LiveData targets and not the view model; onPostExecute
     * runs on the main thread, which is why it can call setValue.
     */
    private static class AddressLookupTask extends AsyncTask<LocationResponse, Void, LocationResponse> {

        private final MessageEventLiveData feedbackMessage;
        private final SingleEventLiveData<Notification> notificationEvent;
        private final MutableLiveData<LocationResponse> locationData;

        AddressLookupTask(MessageEventLiveData feedbackMessage,
                          SingleEventLiveData<Notification> notificationEvent,
                          MutableLiveData<LocationResponse> locationData) {
            this.feedbackMessage = feedbackMessage;
            this.notificationEvent = notificationEvent;
            this.locationData = locationData;
        }

        @Override
        protected LocationResponse doInBackground(LocationResponse... params) {
            LocationResponse requestLocation = params[0];
            GeocodingResponse response;
            // If either coordinate is exactly 0, the request is treated as an address search, and
            // the provider text is read as the address.
            if (requestLocation.getLatitude() != 0 && requestLocation.getLongitude() != 0) {
                GeocodingRequest request = GoogleMapsApiRequestCreator.createRequestReverseGeocoding(new LatLng(
                        requestLocation.getLatitude(),
                        requestLocation.getLongitude()));
                String geoCodingKey = RcsApplication.getInstance().getString(R.string.geocoding_API_KEY);
                response = GoogleMapsApiService.getReverseGeocoding(
                        request,
                        geoCodingKey
                );
            } else {
                String address = requestLocation.getProvider();
                GeocodingRequest request = GoogleMapsApiRequestCreator.createRequestAddressGeocoding(address);
                String geoCodingKey = RcsApplication.getInstance().getString(R.string.geocoding_API_KEY);
                // Both kinds go through the same service call; the request built above decides
                // whether it is reverse or forward geocoding.
                response =  GoogleMapsApiService.getReverseGeocoding(
                        request,
                        geoCodingKey
                );

                // Fill request location coordinates with the coordinates of the address resolving.
                if (response != null && CollectionUtils.isNotEmpty(response.getResults())) {
                    GeocodingResponse.Geolocation location =
                            response.getResults().get(0).getGeometry().getLocation();
                    // Coordinates arrive as strings and are copied into the request, so observers
                    // of an address search also get a map position.
                    requestLocation.setLatitude(Double.parseDouble(location.getLat()));
                    requestLocation.setLongitude(Double.parseDouble(location.getLng()));
                } else {
                    Timber.w(response == null ? "Invalid reverse geoCoding response." :
                            "Reverse geoCoding response has empty results.");
                }
            }
            // A null response is stored as well, so onPostExecute can tell a failed connection
            // from an answer with an error status.
            requestLocation.setResponse(response);

            return requestLocation;
        }

        @Override
        protected void onPostExecute(LocationResponse request) {
            Timber.d("Location lookup response [%1$s]", request);
            GeocodingResponse geoCodingResponse = request.getResponse();
            // On a failed connection the request is still published, with only its original data,
            // together with a connection-error message.
            if (geoCodingResponse == null) {
                locationData.setValue(request);
                feedbackMessage.setValue(
                        new MessageEventLiveData.Message2(R.string.location_geocode_connection_error));
            } else {
                String status = geoCodingResponse.getStatus();
                // Other statuses, and OK with an empty result list, publish nothing at all.
                if ("OK".equals(status)
                        && CollectionUtils.isNotEmpty(request.getResponse().getResults())) {
                    locationData.setValue(request);
                } else if ("OVER_QUERY_LIMIT".equals(status)) {
                    notificationEvent.setValue(Notification.GoogleApiError);
                } else if ("UNKNOWN_ERROR".equals(status)) {
                        feedbackMessage.setValue(new
                        MessageEventLiveData.Message2(
                                (R.string.location_geocode_unknown_error_response)));
                }
            }
        }
    }

    private void findLocation(LocationResponse myLocation) {
        if (addressLookupTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so a stale search can never overwrite a
            // newer result.
            addressLookupTask.cancel(true);
        }

        Timber.d("Go to location: " + myLocation + "|" + addressLookupTask);
        addressLookupTask = new AddressLookupTask(feedbackMessage, notificationEvent, locationData);
        addressLookupTask.execute(myLocation);
    }

    private boolean isGooglePlayServicesAvailable() {
        int googleApiAvailability = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getApplication().getApplicationContext());
        boolean googlePlayServicesAvailable =
                googleApiAvailability == ConnectionResult.SUCCESS;
        Timber.v("Google PLay services available: %1$s",
                googlePlayServicesAvailable);
        return googlePlayServicesAvailable;
    }

    /**
     * Search location information for particular coordinates.
     * @param coordinates Coordinates to look for
     */
    public void findLocation(LatLng coordinates) {
        // A null request id means the result is not tied to any caller-side request.
        findLocation(null, coordinates);
    }

    /**
     * Search location information for an address.
     * @param address Address to look for.
     */
    public void findLocation(String address) {
        LocationResponse request = new LocationResponse(address);
        findLocation(request);
    }

    /**
     * Search location information for particular coordinates and assign particular request id.
     * @param requestId Unique identifier of the location request.
     * @param coordinates Coordinates to look for
     */
    public void findLocation(String requestId, LatLng coordinates) {
        LocationResponse request = new LocationResponse(coordinates);
        // The id travels with the response into locationData, so an observer can match a result to
        // its request.
        request.setRequestId(requestId);
        findLocation(request);
    }

    public MessageEventLiveData getFeedbackMessage() {
        return feedbackMessage;
    }

    public LiveData<LocationResponse> getLocationData() {
        return locationData;
    }

    public SingleEventLiveData<Notification> getNotificationEvent() {
        return notificationEvent;
    }

    /**
     * Initialize the model. This will obtain the last known location for the current user and
     * will download the address information for the location.
     */
    public void init() {
        // isLocationProviderAcailable and requestMyLocation depend on this helper, so init must
        // run before them; requestMyLocation does nothing until then.
        locationHelper = new LocationHelper(this);

        try {
            Location lastLocation = locationHelper.getLastKnownLocation();
            if (lastLocation != null) {
                myLocation = new LocationResponse(lastLocation);

                // Marks the response as the user's own position rather than a searched place.
                myLocation.setMyLocation();
                findLocation(myLocation);
            }
        } catch (IllegalArgumentException ex) {
            Timber.v("No last known location for provider %1$s",
                    locationHelper.getProvider());
        }

        // check if Google Play services is available on device before registering callback on next step
        if (!isGooglePlayServicesAvailable()) {
            // Without Play services, init neither checks the provider nor registers for updates.
            return;
        }

        locationHelper.checkProviderAvailability();
        if (NetworkUtils2.hasNoActiveNetwork(getApplication().getApplicationContext())) {

            // postValue hands the message to the main thread asynchronously, unlike the setValue
            // calls in the task.
            feedbackMessage.postValue(new MessageEventLiveData.Message2(
                    R.string.location_network_connectivity_not_available));

        } else {
            requestMyLocation();
        }
    }

    /**
     * @return Flag denoting whether the location provider for the current user is available.
     */
    public boolean isLocationProviderAcailable() {
        return locationHelper.isLocationProviderAvailable();
    }

    @Override
    protected void onCleared() {
        if (locationHelper != null) {
            locationHelper.removeLocationUpdates();
        }
        if (addressLookupTask != null) {
            addressLookupTask.cancel(true);
        }
        if (myLocationLookupTask != null) {
            myLocationLookupTask.cancel(true);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix is compared against a null myLocation; a fix that is rejected leaves the
        // current one and any running lookup untouched.
        if (LocationUtils.getBestLocation(location, myLocation)) {
            myLocation = new LocationResponse(location);
            // Clears the request id, so this result is never taken for the answer to a search.
            myLocation.setRequestId(null);
            myLocation.setMyLocation();
            if (myLocationLookupTask != null) {
                myLocationLookupTask.cancel(true);
            }
            myLocationLookupTask = new AddressLookupTask(feedbackMessage, notificationEvent, locationData);
            myLocationLookupTask.execute(myLocation);
        } else {
            Timber.w("Invalid update for 'my location'.");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Checks the provider again; if it is no longer available, this raises the
        // LocationServices notification.
        requestMyLocation();
    }

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * Start obtaining location updates for the current user's location.
     */
    public void requestMyLocation() {
        if (locationHelper != null) {
            if (locationHelper.isLocationProviderAvailable()) {
                locationHelper.requestLocationUpdates();
            } else {
                // Report that location services are required for this operation.
                notificationEvent.setValue(Notification.LocationServices);
            }
        }
    }
}
