/*
 * Shows, on an embedded MapView, a location received from the other party during a call.
 * createPresenter builds a LocationShareSession from the session id and contact number in the
 * arguments. showFile reads the session's location and hands it to a fragment-scoped
 * LocationLookupViewModel, whose location, feedback and error events are observed from onCreate.
 * Each lifecycle callback is forwarded to the MapView, which the Maps API requires for a MapView.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.CallControlPresenter;
import com.meldalio.joyn.calls.incall.LocationShareSession;
import com.meldalio.joyn.location.ui.models.LocationLookupViewModel;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.utils.StringUtils2;

import javax.inject.Inject;
import timber.log.Timber;

public class LocationShareReceivedFragment extends InCallContentShareFragment {

    private static final String CONTACT_NUMBER = "contactNumber";
    private static final String SESSION_ID = "sessionId";

    /**
     * Map preview
     */
    @BindView(R.id.in_call_location_map) MapView mapView;

    @Inject ContactsApi2 contacts;

    /** Handle to google map to bind to. */
    GoogleMap googleMap;

    String contactName;

    private LocationLookupViewModel lookupViewModel;

    public static LocationShareReceivedFragment newInstance(String contactNumber, String sessionId) {
        LocationShareReceivedFragment fragment = new LocationShareReceivedFragment();

        Bundle args = new Bundle();
        args.putString(CONTACT_NUMBER, contactNumber);
        // A blank session id is left out, so createPresenter reads null for it.
        if (!StringUtils2.isBlank(sessionId)) {
            args.putString(SESSION_ID, sessionId);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_call_location_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // MapView needs onCreate before getMapAsync. The map arrives later through the callback,
        // which holds this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new LocationShareReceivedMapCallback(this));

        // An initialization failure is only logged, and the view is returned anyway.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Timber.i(e, "Could not initialize maps");
        }
        return view;
    }

    @Override
    protected final void setContentOffset(float offset) {
        // nothing to do
    }

    @Override
    protected final void showFile(String filePath) {
        // filePath is not used. getLocation must return a non-null location here, or reading the
        // coordinates throws.
        Location location = ((LocationShareSession)presenter).getLocation();
        lookupViewModel.findLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    protected final CallControlPresenter createPresenter() {
        String sessionId = getArguments().getString(SESSION_ID);
        String otherParty = getArguments().getString(CONTACT_NUMBER);
        getContext();
        return new LocationShareSession(sessionId, otherParty, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RcsApplication.getRcsComponent().inject(this);
        // The display name is looked up once, at creation, from the contact number argument.
        contactName = contacts.getDisplayName(getArguments().getString(CONTACT_NUMBER));

        // Scoped to this fragment, unlike LocationShareFragment's activity-scoped lookup model, so
        // each received-location fragment runs its own lookup.
        lookupViewModel = ViewModelProviders.of(this).get(LocationLookupViewModel.class);
        lookupViewModel.getLocationData().observe(this, new LocationResponseObserver2(this));
        lookupViewModel.getFeedbackMessage().observe(this, new StatusMessageObserver(this));
        lookupViewModel.getNotificationEvent().observe(this, new LookupErrorObserver(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        // The map is resumed before the fragment's own onResume, the reverse of onPause, which
        // pauses the map afterwards.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView stores its state in the same bundle that later comes back to
        // mapView.onCreate in onCreateContentView.
        mapView.onSaveInstanceState(outState);
    }
}
