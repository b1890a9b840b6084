/*
 * Answers a search by fetching the geocoding web service over HTTPS on a thread of its own, then
 * hands the parsed results to a callback on the main thread or to await. The GoogleApiClient,
 * bounds and filter passed in are ignored, so unlike the library a search needs no connected
 * client.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Places API of Google Play services (no registry serves play-services-places for
 * the support library, and its server cannot be reached): the API connects at once, and a search
 * asks the maps web service's geocoding (maps.googleapis.com, reached as the app reaches it) for the
 * places whose name or address holds the text, each suggested as its name and its address, with
 * its latitude and longitude as its id.
 */
public final class Places {
    private static final String GEOCODING = "https://maps.googleapis.com/maps/api/geocode/json?address=";

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlacesClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new PlacesClient(context, looper);
                }
            }, new Api.ClientKey<PlacesClient>());

    public static final GeoDataApi GeoDataApi = (client, query, bounds, filter) -> new Search(query);

    private Places() {
    }

    /** The client the GoogleApiClient holds for this API; it needs no service. */
    static final class PlacesClient implements Api.Client {
        private final Handler handler;
        private volatile boolean connected;

        PlacesClient(Context context, Looper looper) {
            handler = new Handler(looper);
        }

        /** The binding is reported on the client's own thread, as the API client requires. */
        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // Marks itself connected at once, where the library's client binds to the Play
            // services service first.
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

    /** One place of the geocoding answer as a suggestion: its name (or its address where it has none), then its address. */
    private static final class PlacePrediction implements AutocompletePrediction {
        private final String primary;
        private final String secondary;
        private final String id;

        PlacePrediction(JsonObject result) {
            String address = result.get("formatted_address").getAsString();
            String name = null;
            for (JsonElement component : result.getAsJsonArray("address_components")) {
                if (component.getAsJsonObject().getAsJsonArray("types").contains(new JsonPrimitive("point_of_interest"))) {
                    name = component.getAsJsonObject().get("long_name").getAsString();
                }
            }
            primary = name != null ? name : address;
            secondary = name != null ? address : "";
            JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
            // The id is latitude and longitude joined by a comma, not a place id of the kind the
            // library returns.
            id = location.get("lat").getAsString() + "," + location.get("lng").getAsString();
        }

        /**
         * The style is ignored; the library applies it to the parts that match the search text.
         */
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

        Search(String query) {
            new Thread(() -> finish(lookup(query)), "places-search").start();
        }

        private static AutocompletePredictionBuffer lookup(String query) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            try (Reader in = new InputStreamReader(new URL(GEOCODING + URLEncoder.encode(query, "UTF-8")).openStream(),
                    StandardCharsets.UTF_8)) {
                for (JsonElement result : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("results")) {
                    predictions.add(new PlacePrediction(result.getAsJsonObject()));
                }
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
            } catch (IOException | RuntimeException e) {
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
