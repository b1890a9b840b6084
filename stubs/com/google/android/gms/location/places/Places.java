package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Places API of Google Play services (no registry serves play-services-places for
 * the support library, and its server cannot be reached): the API connects at once, and a search
 * answers from the device's geocoder (android.location.Geocoder) with the addresses that match the
 * text, or with no suggestions where the device has none.
 */
public final class Places {
    private static final int MAX_RESULTS = 5;

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlacesClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new PlacesClient(context, looper);
                }
            }, new Api.ClientKey<PlacesClient>());

    public static final GeoDataApi GeoDataApi = (client, query, bounds, filter) -> new Search(client, query, bounds);

    private static volatile Context appContext;

    private Places() {
    }

    /** The client the GoogleApiClient holds for this API; it needs no service. */
    static final class PlacesClient implements Api.Client {
        private final Handler handler;
        private volatile boolean connected;

        PlacesClient(Context context, Looper looper) {
            appContext = context.getApplicationContext();
            handler = new Handler(looper);
        }

        /** The binding is reported on the client's own thread, as the API client requires. */
        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            handler.post(() -> callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
        }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        @Override public boolean requiresSignIn() { return false; }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean providesSignIn() { return false; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
        @Override public String getEndpointPackageName() { return "local"; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
    }

    /** One address from the geocoder as a suggestion. */
    private static final class AddressPrediction implements AutocompletePrediction {
        private final String primary;
        private final String secondary;
        private final String id;

        AddressPrediction(Address address) {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            String first = address.getFeatureName() != null ? address.getFeatureName()
                    : lines.isEmpty() ? "" : lines.get(0);
            primary = first;
            List<String> rest = new ArrayList<>();
            for (String line : lines) {
                if (!line.equals(first)) {
                    rest.add(line);
                }
            }
            secondary = rest.isEmpty() && address.getCountryName() != null ? address.getCountryName()
                    : String.join(", ", rest);
            id = address.getLatitude() + "," + address.getLongitude();
        }

        @Override public CharSequence getFullText(CharacterStyle style) {
            return secondary.isEmpty() ? primary : primary + ", " + secondary;
        }
        @Override public CharSequence getPrimaryText(CharacterStyle style) { return primary; }
        @Override public CharSequence getSecondaryText(CharacterStyle style) { return secondary; }
        @Override public String getPlaceId() { return id; }
    }

    /** A search running on its own thread, delivered on the main thread. */
    private static final class Search extends PendingResult<AutocompletePredictionBuffer> {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile AutocompletePredictionBuffer result;
        private volatile boolean canceled;
        private ResultCallback<? super AutocompletePredictionBuffer> callback;

        Search(GoogleApiClient client, String query, LatLngBounds bounds) {
            Context context = appContext;
            if (context == null) {
                try {
                    context = client.getContext();
                } catch (RuntimeException ignored) {
                    // no context: the search answers with nothing
                }
            }
            Context ctx = context;
            new Thread(() -> finish(lookup(ctx, query, bounds)), "places-search").start();
        }

        private static AutocompletePredictionBuffer lookup(Context context, String query, LatLngBounds bounds) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (context == null || query == null || query.trim().isEmpty() || !Geocoder.isPresent()) {
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
            }
            try {
                Geocoder geocoder = new Geocoder(context);
                List<Address> found = bounds == null ? geocoder.getFromLocationName(query, MAX_RESULTS)
                        : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude,
                                bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                if (found != null) {
                    for (Address address : found) {
                        predictions.add(new AddressPrediction(address));
                    }
                }
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
            } catch (IOException | IllegalArgumentException e) {
                return new AutocompletePredictionBuffer(new Status(ConnectionResult.NETWORK_ERROR, e.getMessage()), predictions);
            }
        }

        private void finish(AutocompletePredictionBuffer buffer) {
            ResultCallback<? super AutocompletePredictionBuffer> cb;
            synchronized (this) {
                result = buffer;
                cb = callback;
            }
            done.countDown();
            if (cb != null && !canceled) {
                deliver(cb);
            }
        }

        private void deliver(ResultCallback<? super AutocompletePredictionBuffer> cb) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!canceled) {
                    cb.onResult(result);
                }
            });
        }

        @Override
        public AutocompletePredictionBuffer await() {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return new AutocompletePredictionBuffer(Status.RESULT_INTERRUPTED, new ArrayList<>());
            }
            return result;
        }

        @Override
        public AutocompletePredictionBuffer await(long time, TimeUnit unit) {
            try {
                if (!done.await(time, unit)) {
                    return new AutocompletePredictionBuffer(Status.RESULT_TIMEOUT, new ArrayList<>());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return new AutocompletePredictionBuffer(Status.RESULT_INTERRUPTED, new ArrayList<>());
            }
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super AutocompletePredictionBuffer> cb) {
            boolean ready;
            synchronized (this) {
                callback = cb;
                ready = result != null;
            }
            if (ready && !canceled) {
                deliver(cb);
            }
        }

        @Override
        public void setResultCallback(ResultCallback<? super AutocompletePredictionBuffer> cb, long time, TimeUnit unit) {
            setResultCallback(cb);
        }
    }
}
