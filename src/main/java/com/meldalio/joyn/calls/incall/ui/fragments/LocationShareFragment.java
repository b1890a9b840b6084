/*
 * Lets the user choose a location on a Google map during a call and send it to the contact whose
 * number is in the arguments. onCreateView injects dependencies, binds views and wires observers.
 * LocationShareViewModel is scoped to this fragment and exposes a result and a state.
 * SharedViewModel and LocationLookupViewModel are scoped to the activity and supply the map and
 * looked-up locations. Map taps and the location button hide the call UI and start a lookup, and
 * showLocation draws a response as one marker that is reused across updates.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ui.models.LocationShareViewModel;
import com.meldalio.joyn.calls.incall.ui.models.SharedViewModel;
import com.meldalio.joyn.calls.incall.ui.widget.CallUiState;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.ui.dialogs.StateDialog;
import com.meldalio.joyn.location.LocationResponse;
import com.meldalio.joyn.location.LocationResponseFormatter;
import com.meldalio.joyn.location.ui.GoogleMapHandler;
import com.meldalio.joyn.location.ui.models.LocationLookupViewModel;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import javax.inject.Inject;
import timber.log.Timber;

public class LocationShareFragment extends Fragment implements GoogleMap.OnMapClickListener {

    private static final String PHONE_NUMBER = "phoneNumber";

    @BindView(R.id.incall_locationshare_send) Button sendButton;
    @BindView(R.id.incall_locationshare_fab) FloatingActionButton fab;

    @Inject ContactsApi2 contacts;

    @Inject RichCallSessions sharingApi;

    GoogleMapHandler mapHandler;

    /** Dialog status display. */
    private Dialog dialog;

    private Unbinder unbinder;

    private String phoneNumber;

    LocationShareViewModel viewModel;

    SharedViewModel sharedViewModel;

    private LocationLookupViewModel lookupViewModel;

    /** Marked transferred location. */
    Marker marker;

    public static LocationShareFragment newInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBER, phoneNumber);

        LocationShareFragment fragment = new LocationShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only one dialog is kept: any earlier one is dismissed before the new one is built, so
     * dialogs never stack. delayMillis goes to setDelay; showSuccess passes 2000 and showError
     * passes 0.
     */
    final void showDialog(@DrawableRes int image, @StringRes int message,
                              int delayMillis) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new StateDialog.Builder(getActivity())
                .setImageRes(image)
                .setMessageRes(message)
                .setDelay(delayMillis).create();

        dialog.show();
    }

    void showSuccess(@StringRes int message) {
        showDialog(R.drawable.ic_successful, message, 2000);
    }

    void showError(@DrawableRes int image, @StringRes int message) {
        showDialog(image, message, 0);
    }

    /**
     * Until this runs and mapHandler exists, showLocation only logs and returns. The info window
     * view is inflated with a null root because it is not attached to this fragment's layout.
     */
    void setupMap(GoogleMap map) {
        map.setOnMapClickListener(this);
        mapHandler = new GoogleMapHandler(map, true);
        mapHandler.setInfoWindowAdapterView(getLayoutInflater()
                .inflate(R.layout.location_marker_info, null, false));
    }

    void showLocation(LocationResponse response) {
        // A null response closes the call UI state instead of drawing anything.
        if (response == null) {
            sharedViewModel.setState(CallUiState.ofClosed());
            return;
        }
        Timber.d("Show location [isMyLocation: %1$s; %2$s]", response.isMyLocation(), response);
        if (mapHandler == null) {
            Timber.v("Can't add location, no googleMapHandler [%1$s]", response);
            return;
        }
        // The title tells the user's own position apart from a looked-up location.
        String title = getString(response.isMyLocation() ? R.string.location_position_overlay_title
                : R.string.location);
        String formattedAddress = response.getFormattedAddress();
        // The first response adds a marker. Later responses retitle and move the same marker, and
        // the marker the handler returns replaces the field.
        if (marker == null) {
            marker = mapHandler.addMarker(response, title, formattedAddress, R.drawable.ic_location_marker_default);
        } else {
            marker.setTitle(title);
            marker.setSnippet(formattedAddress);
            marker = mapHandler.updateMarker(marker, response);
        }
        marker.showInfoWindow();
        mapHandler.refreshCameraPosition(response);

        Timber.d("Update info box [%1$s]", response);
        LocationResponseFormatter formatter = new LocationResponseFormatter(response, getContext());
        // The formatted address and accuracy become the call UI state, replacing the hidden state
        // set by onFabClick or onMapClick.
        sharedViewModel.setState(CallUiState.of(formatter.address, formatter.accuracy));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.incall_map_menu, menu);

        // The hangup item is hidden when CallHelper reports that the call cannot be ended from
        // here.
        if(!CallHelper.canEndCall(getContext())) {
            menu.findItem(R.id.menu_item_hangup).setVisible(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_in_call_location_share, container, false);
        // Injection must come before the view model factory below, because the factory takes the
        // injected sharingApi and contacts.
        RcsApplication.getRcsComponent().inject(this);

        unbinder = ButterKnife.bind(this, v);

        phoneNumber = getArguments().getString(PHONE_NUMBER);

        // Eventually restore the view model if the fragment was recreated from savedInstanceState
        viewModel = ViewModelProviders.of(this, new LocationShareViewModel.LocationShareViewModelFactory(getActivity().getApplication(),
                sharingApi, contacts)).get(LocationShareViewModel.class);
        // initialize viewmodel
        viewModel.setPhoneNumber(phoneNumber);

        // setup layout depending on live data
        viewModel.getResult().observe(this, new LocationShareErrorObserver(this));
        // Both observers are tied to this fragment's lifecycle, so they stop receiving updates
        // once it is destroyed.
        viewModel.getState().observe(this, new LocationShareStateObserver(this));

        // Scoped to the activity, so this fragment gets the same instance as anything else in that
        // activity that asks for it.
        sharedViewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);
        sharedViewModel.getMap().observe(this, new LocationShareMapObserver(this));

        // Also scoped to the activity; requestMyLocation and findLocation feed the location data
        // observed here.
        lookupViewModel = ViewModelProviders.of(getActivity()).get(LocationLookupViewModel.class);
        lookupViewModel.getLocationData().observe(this, new LocationResponseObserver(this));

        sendButton.setOnClickListener(new LocationShareClickListener(this));

        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_current_location);
        // 0xFFFFFFFF is opaque white in ARGB, so the current-location icon is tinted white.
        DrawableCompat.setTint(icon, 0xFFFFFFFF);
        fab.setImageDrawable(icon);


        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onCreateView, so this relies on the view having been created.
        unbinder.unbind();
    }

    @OnClick(R.id.incall_locationshare_fab)
    void onFabClick() {
        // The call UI is hidden before the lookup; showLocation sets a new state once it is given
        // a response.
        sharedViewModel.setState(CallUiState.ofHidden());
        lookupViewModel.requestMyLocation();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        sharedViewModel.setState(CallUiState.ofHidden());
        lookupViewModel.findLocation(latLng);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The hangup item is consumed here; any other item falls through to the default handling.
        if (item.getItemId() == R.id.menu_item_hangup) {
            CallHelper.endCall(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
