/*
 * Shows a Google map with one location marker and an info box, and lets the user pick a location
 * by tapping the map, pressing the my-location button, or searching by text with Places
 * autocomplete suggestions. Each of these inputs goes to the LocationLookupViewModel. Its location
 * LiveData feeds handleLocationReceived, which moves the marker, the camera and the info box. Its
 * notification and feedback streams open dialogs or toasts. The MapView gets its lifecycle only by
 * hand, so the fragment's lifecycle callbacks forward to it, and the GoogleApiClient used for
 * suggestions connects in onResume and disconnects in onPause. The map handler exists only once
 * onMapReady has run, so locations that arrive earlier are stored but not drawn.
 */
package com.meldalio.joyn.location.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.BackPressListener;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.location.LocationResponse;
import com.meldalio.joyn.location.LocationResponseFormatter;
import com.meldalio.joyn.location.ui.GoogleMapHandler;
import com.meldalio.joyn.location.ui.models.LocationLookupViewModel;
import com.meldalio.joyn.location.ui.widget.MapInfoBox;
import com.meldalio.joyn.location.ui.widget.SearchPlacesSuggestionAdapter;
import com.meldalio.rcslib.utils.livedata.MessageEventLiveData;

import timber.log.Timber;

/**
 * Base class for location request and view fragments.
 * Contains common location display and interaction logic
 */
public abstract class MapFragment extends BasePermissionFragment implements GoogleMap.OnMapClickListener,
                                                                            OnMapReadyCallback,
                                                                            BackPressListener {
    /**
     * Key under which the MapView's own saved state is nested inside the fragment's saved-state
     * Bundle; onSaveInstanceState writes it and onCreateView reads it back.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    /** Google Map control */
    @BindView(R.id.fragment_location_map)
    MapView mapView;

    /**
     * Shows the address and accuracy of the current location, an updating state while a lookup
     * runs, or nothing when the location is null.
     */
    @BindView(R.id.fragment_location_infobox)
    protected MapInfoBox infoBox;

    @BindView(R.id.fragment_location_fab)
    protected FloatingActionButton myLocationFab;

    /**
     * Backs the search view's suggestion list; created in setSearchMenu and filled from Places
     * autocomplete results.
     */
    SearchPlacesSuggestionAdapter suggestionAdapter;

    /**
     * Wraps the GoogleMap once onMapReady delivers it; null before that and after onDestroy, so
     * drawing code checks it first.
     */
    protected GoogleMapHandler mapHandler;

    /** Google API client */
    GoogleApiClient googleApiClient;

    /** Pending request for location suggestion */
    PendingResult<AutocompletePredictionBuffer> predictionCurrentPendingResult;

    /** Current marker */
    protected Marker mMyMarker;

    /** Current location on map */
    protected LocationResponse currentLocationResult;


    /**
     * Source of location results and notifications; created once in setupLocationLookupViewModel
     * and scoped to this fragment.
     */
    protected LocationLookupViewModel locationLookupViewModel;

    /**
     * Location-services prompt while it is showing; reset to null on dismiss so at most one is
     * open at a time.
     */
    Dialog enableLocationDialog;
    /**
     * True while the Google error dialog is up, so repeated GoogleApiError notifications don't
     * stack dialogs.
     */
    boolean isGoogleErrorDialogShown = false;

    /**
     * Search item of the options menu, found in onPrepareOptionsMenu; null until the menu has been
     * prepared.
     */
    protected MenuItem searchMenuItem;

    /**
     * ButterKnife binding for the annotated view fields, released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Creates the single marker the first time and reuses it afterwards: the title and snippet are
     * set on the existing marker, the handler moves it, and the marker the handler returns
     * replaces the field. The title depends on whether the result is the device's own position.
     * The info window is reopened each time so the new text is visible.
     */
    private void addLocationMarker(LocationResponse result) {
        String title = getString(result.isMyLocation()
                ? R.string.location_position_overlay_title
                : R.string.location);
        String snippet = result.getFormattedAddress();
        if (mMyMarker == null) {
            mMyMarker = mapHandler.addMarker(result, title, snippet,
                                                        R.drawable.ic_location_marker_default);
        } else {
            mMyMarker.setTitle(title);
            mMyMarker.setSnippet(snippet);
            mMyMarker = mapHandler.updateMarker(mMyMarker, result);
        }
        mMyMarker.showInfoWindow();
    }

    /**
     * Clearing focus first fires the focus listener set in setSearchMenu, which collapses the
     * action view and empties the query before the view is iconified.
     */
    private void collapseSearch() {
        if (searchMenuItem == null) {
            return;
        }

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.clearFocus();
        searchView.setIconified(true);
    }

    /**
     * Wires the search view. Text changes request Places predictions, and choosing a suggestion or
     * submitting a query sends the text to the view model. Losing focus collapses the search. It
     * runs from onPrepareOptionsMenu, so a fresh adapter and fresh listeners are set each time the
     * menu is prepared.
     */
    private void setSearchMenu() {
        if (searchMenuItem == null || searchMenuItem.getActionView() == null) {
            Timber.d("Unable to setup search: menu item not found");
            return;
        }

        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_location));
        suggestionAdapter = new SearchPlacesSuggestionAdapter(getContext());
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int i) {
                // Clicks are ignored when the view's adapter is no longer this fragment's adapter;
                // returning true still consumes the click.
                if (searchView.getSuggestionsAdapter() != suggestionAdapter) {
                    return true;
                }

                AutocompletePrediction prediction = suggestionAdapter.getPrediction(i);
                // The chosen prediction's full text is looked up as a free-text query; a null
                // style means the text carries no match highlighting.
                locationLookupViewModel.findLocation(prediction.getFullText(null).toString());
                // Emptying the adapter hides the suggestion list once a choice is made.
                suggestionAdapter.setData(null);
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field collapses the search item and empties the query; the false
                // flag keeps the empty query from being submitted.
                if (!hasFocus) {
                    searchMenuItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                locationLookupViewModel.findLocation(query);

                if (suggestionAdapter != null) {
                    suggestionAdapter.setData(null);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Without a client no predictions can be requested; returning false lets the
                // search view apply its default handling.
                if (googleApiClient == null) {
                    return false;
                }

                // Only one prediction request stays alive, because each keystroke cancels the
                // previous one. For example, typing "Pa" and then "Par" cancels the "Pa" lookup
                // before the "Par" lookup starts.
                if (predictionCurrentPendingResult != null && !predictionCurrentPendingResult.isCanceled()) {
                    predictionCurrentPendingResult.cancel();
                }

                // Null bounds and null filter request predictions with no area or type
                // restriction.
                final PendingResult<AutocompletePredictionBuffer> autocompletePredictions =
                        Places.GeoDataApi.getAutocompletePredictions(googleApiClient, newText, null, null);

                predictionCurrentPendingResult = autocompletePredictions;

                predictionCurrentPendingResult.setResultCallback(
                        new ResultCallback<AutocompletePredictionBuffer>() {
                            @Override
                            public void onResult(@NonNull AutocompletePredictionBuffer result) {
                                Timber.d("prediction places loaded status: %s", result.getStatus());
                                // A result whose request was replaced by a newer keystroke is
                                // released instead of shown, so stale suggestions never overwrite
                                // newer ones; each buffer not handed to the adapter is released
                                // here.
                                if (autocompletePredictions != predictionCurrentPendingResult) {
                                    result.release();
                                    return;
                                }

                                // On success the adapter takes ownership of the buffer; a failed
                                // buffer is released at once.
                                if (result.getStatus().isSuccess()) {
                                    suggestionAdapter.setData(result);
                                } else {
                                    result.release();
                                }
                            }
                        }
                );

                return true;
            }
        });
    }

    /**
     * Requests the map asynchronously, which later calls onMapReady; a MapsInitializer failure is
     * only logged, so the fragment still opens.
     */
    private void setUpMapView() {
        mapView.getMapAsync(this);

        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Timber.i(e, "Could not initialize maps");
        }
    }

    @SuppressLint("InflateParams")
    private void setupGoogleMapHandler(GoogleMap googleMap) {
        if (googleMap != null) {
            mapHandler = new GoogleMapHandler(googleMap, true);
            mMyMarker = null;
            mapHandler.setInfoWindowAdapterView(getLayoutInflater()
                    .inflate(R.layout.location_marker_info, null, false));
        }
    }

    /**
     * Creates the view model once and observes its three streams with this fragment as lifecycle
     * owner; the early return keeps a recreated view from adding duplicate observers.
     */
    private void setupLocationLookupViewModel() {
        if (locationLookupViewModel != null) {
            return;
        }

        locationLookupViewModel = ViewModelProviders.of(this).get(LocationLookupViewModel.class);

        locationLookupViewModel.getLocationData().observe(this, new Observer<LocationResponse>() {
            @Override
            public void onChanged(@Nullable LocationResponse locationResponse) {
                if (locationResponse != null) {
                    handleLocationReceived(locationResponse);
                }
            }
        });

        locationLookupViewModel.getNotificationEvent().observe(this, new Observer<LocationLookupViewModel.Notification>() {
            @Override
            public void onChanged(@Nullable LocationLookupViewModel.Notification error) {
                // Notification values other than LocationServices and GoogleApiError are ignored.
                if (error != null) {
                    if (error == LocationLookupViewModel.Notification.LocationServices) {
                        showLocationServicesDialog();
                    } else if (error == LocationLookupViewModel.Notification.GoogleApiError) {
                        showGoogleLocationErrorDialog();
                    }
                }
            }
        });

        locationLookupViewModel.getFeedbackMessage().observe(this, new Observer<MessageEventLiveData.Message2>() {
            @Override
            public void onChanged(@Nullable MessageEventLiveData.Message2 message) {
                if (null != message) {
                    showToast(message.stringRes);
                }
            }
        });
    }

    /**
     * Shows the location-services prompt unless one is already open; the positive button opens the
     * system location settings, and the other button only closes it.
     */
    final void showLocationServicesDialog() {
        if (enableLocationDialog == null) {
            enableLocationDialog = new ConfirmDialog.Builder(getActivity())
                    .setTitle(R.string.location_provider_check_confirm_dialog_title)
                    .setSubtitle(R.string.location_provider_check_confirm_dialog_text)
                    .setButtonOneText(R.string.location_provider_check_confirm_dialog_disable)
                    .setButtonTwoText(R.string.location_provider_check_confirm_dialog_cancel)
                    .setListener(new BaseDialog.DialogButtonListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, int buttonId) {
                            if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }
                    })
                    .create();

            // Clearing the field on dismiss lets a later notification show the prompt again.
            enableLocationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MapFragment.this.enableLocationDialog = null;
                }
            });

            enableLocationDialog.show();
        }
    }



    /**
     * Records the result as current even when the map is not ready, then updates the marker, the
     * camera and the info box.
     */
    protected void handleLocationReceived(LocationResponse locationResponse) {
        Timber.d("Show location [isMyLocation: %1$s; %2$s]",
                locationResponse.isMyLocation(), locationResponse);
        currentLocationResult = locationResponse;
        if (mapHandler == null) {
            Timber.v("Can't add location, no googleMapHandler [%1$s]",
                    locationResponse);
            return;
        }
        addLocationMarker(locationResponse);
        mapHandler.refreshCameraPosition(locationResponse);
        updateLocationInfoBox(locationResponse);
    }

    /**
     * Search counts as expanded while its SearchView is not iconified; false before the menu
     * exists.
     */
    public boolean isSearchExpanded() {
        return searchMenuItem != null && !((SearchView) searchMenuItem.getActionView()).isIconified();
    }

    /**
     * Back first closes an open search and consumes the press; otherwise it returns false so the
     * host handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (isSearchExpanded()) {
            collapseSearch();
            return true;
        }

        return false;
    }

    /**
     * Binds the views, restores the map from its nested saved state, then starts loading the map.
     * The binding fills mapView, so the superclass view must contain it. The view model and API
     * client are created only when absent, so a recreated view reuses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
        }

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        // The MapView lifecycle is forwarded by hand, starting with onCreate before getMapAsync.
        mapView.onCreate(mapViewBundle);
        setUpMapView();

        setupLocationLookupViewModel();

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(Places.GEO_DATA_API)
                    .build();
        }

        return view;
    }

    /**
     * Clears the map handler and drops the marker and the current result, so no map objects
     * outlive the fragment.
     */
    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }

        if (mapHandler != null) {
            mapHandler.clear();
            mapHandler = null;
        }

        if (unbinder != null) {
            unbinder.unbind();
        }

        mMyMarker = null;
        currentLocationResult = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
        // Nulling the unbinder makes the check in onDestroy skip a second unbind, which the
        // binding would reject with an exception.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * A tap shows the updating state and asks the view model to resolve the tapped point; the
     * result comes back through the location observer.
     */
    @Override
    public void onMapClick(LatLng point) {
        infoBox.showUpdating();
        locationLookupViewModel.findLocation(point);
    }

    /**
     * Configures the delivered map (indoor maps on, normal type, no compass or map toolbar) and
     * routes taps to onMapClick, then wraps the map in a new handler.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Timber.v("initiating the google map");

        googleMap.setIndoorEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMapClickListener(this);

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        googleMap.setOnMapClickListener(this);

        setupGoogleMapHandler(googleMap);
    }

    /**
     * Wired by the generated binding; shows the updating state and requests the device position.
     */
    @OnClick(R.id.fragment_location_fab)
    public void onMyLocationClick() {
        infoBox.showUpdating();
        locationLookupViewModel.requestMyLocation();
    }

    /**
     * Opens the activity's search for the search item; the MenuItem overload passes any other id
     * to the superclass.
     */
    protected boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.menu_item_search) {
            getActivity().onSearchRequested();
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Disconnects the Places client while paused and dismisses any open location prompt, whose
     * dismiss listener then clears the field.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        if (googleApiClient != null) {
            Timber.d("Disconnecting google api client...");
            googleApiClient.disconnect();
        }
        super.onPause();

        if (enableLocationDialog != null) {
            enableLocationDialog.dismiss();
        }
    }

    /**
     * The search item is looked up and rewired each time the menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        searchMenuItem = menu.findItem(R.id.menu_item_search);
        setSearchMenu();
    }

    /**
     * The view model is initialised on every resume, and the client connects only when it is not
     * already connected.
     */
    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();

        locationLookupViewModel.init();

        if (googleApiClient != null && !googleApiClient.isConnected()) {
            Timber.d("Connecting google api client...");
            googleApiClient.connect();
        }
    }

    /**
     * Reuses an existing map bundle or nests a new one under the key before the MapView writes
     * into it, matching what onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        if (mapView != null) {
            mapView.onSaveInstanceState(mapViewBundle);
        }
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    /**
     * When the fragment becomes visible to the user, the view model is initialised and any open
     * search is closed; isVisible keeps this from running before the view is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisible() && isVisibleToUser) {
            locationLookupViewModel.init();
            collapseSearch();
        }
    }

    /**
     * Shown only while the fragment is visible to the user and no such dialog is already open; the
     * flag resets when the dialog is dismissed.
     */
    public void showGoogleLocationErrorDialog() {
        if (!getUserVisibleHint() || isGoogleErrorDialogShown) {
            return;
        }

        isGoogleErrorDialogShown = true;
        Dialog googleApiErrorDialog = new InfoDialog.Builder(getContext())
                .setTitleResId(R.string.location_dialog_location_error_title)
                .setMessageResId(R.string.location_dialog_location_error_subtitle)
                .setButtonLabelRes(R.string.info_dialog_ok).create();

        googleApiErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isGoogleErrorDialogShown = false;
            }
        });

        googleApiErrorDialog.show();
    }

    /**
     * Toasts are suppressed while the fragment is not visible to the user.
     */
    protected final void showToast(@StringRes int stringRes) {
        if (getUserVisibleHint()) {
            Toast.makeText(getActivity(), stringRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null location hides the box; otherwise the formatter supplies the address and accuracy
     * text.
     */
    public void updateLocationInfoBox(LocationResponse loc) {
        Timber.d("Update info box [%1$s]", loc);
        if (loc == null) {
            infoBox.hide();
            return;
        }

        LocationResponseFormatter formatter = new LocationResponseFormatter(loc, getContext());
        infoBox.showInfo(formatter.address, formatter.accuracy);
    }
}
