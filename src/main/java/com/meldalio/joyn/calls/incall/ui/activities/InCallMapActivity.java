/*
 * In-call map screen with two modes shown in the incall_map_overlay container above a
 * SupportMapFragment: sharing a location with the callee (LocationShareFragment), or a shared map
 * session (SharedMapFragment). An incoming session always opens the shared map. For an outgoing
 * one, onCreate combines RcsSettings with the remote party's Capabilities and either opens the
 * single allowed mode directly or offers both in a bottom sheet. Place searches call findLocation,
 * which goes through LocationLookupViewModel, and the live data observers set up in onCreate carry
 * the results back. GoogleMapHandler only exists after onMapReady, and each time it is created it
 * is passed to SharedViewModel. onDestroy releases the phone-state receivers, the call timer, the
 * GoogleApiClient and the map.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ActivityLaunchParams;
import com.meldalio.joyn.calls.incall.ui.InCallCallback;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationShareFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.SharedMapFragment;
import com.meldalio.joyn.calls.incall.ui.models.SharedViewModel;
import com.meldalio.joyn.calls.incall.ui.widget.CallDurationTimer;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.joyn.location.LocationResponse;
import com.meldalio.joyn.location.LocationResponseFormatter;
import com.meldalio.joyn.location.ui.GoogleMapHandler;
import com.meldalio.joyn.location.ui.models.LocationLookupViewModel;
import com.meldalio.joyn.location.ui.widget.MapInfoBox;
import com.meldalio.joyn.location.ui.widget.SearchPlacesSuggestionAdapter;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

public class InCallMapActivity extends CustomABActivity implements OnMapReadyCallback, InCallCallback {

    /**
     * Stays null until onPrepareOptionsMenu runs, so every method that uses it checks for null
     * first.
     */
    MenuItem searchMenuItem;
    SearchPlacesSuggestionAdapter suggestionAdapter;
    GoogleApiClient apiClient;
    PendingResult<AutocompletePredictionBuffer> pendingResult;
    private CallDurationTimer callHeader;
    /**
     * Filled by InCallMapActivity_ViewBinding when ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.location_share_info_box)
    MapInfoBox infoBox;
    LocationLookupViewModel locationViewModel;
    /**
     * A single marker is reused for every shown location. It is null until the first showLocation
     * call.
     */
    Marker locationMarker;
    /**
     * Null until onMapReady, so any code that touches the map checks for null first.
     */
    GoogleMapHandler mapHandler;
    boolean overlayHidden;
    /**
     * Keeps showLocationError from stacking dialogs. It is cleared through resetDialogShown.
     */
    boolean dialogShown = false;
    private BroadcastReceiver phoneStateReceiver;
    private SharedViewModel sharedViewModel;

    public InCallMapActivity() {
        phoneStateReceiver = new InCallMapPhoneStateReceiver(this);
    }

    void clearApiClient() {
        apiClient = null;
    }

    /**
     * There is no session id in this intent, so onCreate takes the outgoing path and decides the
     * mode from capabilities.
     */
    public static void startOutgoing(final Context context, String calleeNumber) {
        Intent intent = new Intent(context, InCallMapActivity.class);
        intent.putExtra("phoneNumber", calleeNumber);
        intent.putExtra("incomingSession", false);
        context.startActivity(intent);
    }

    public static void startIncoming(final Context context, String callerNumber, String sessionId, int sessionState) {
        Intent intent = new Intent(context, InCallMapActivity.class);
        intent.putExtra("phoneNumber", callerNumber);
        intent.putExtra("incomingSession", true);
        // Incoming sessions are always started as accepted.
        intent.putExtra("accepted", true);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sessionState", sessionState);
        context.startActivity(intent);
    }

    /**
     * The title depends on isMyLocation. The first call adds a marker. Later calls change the
     * existing marker's title and snippet, then move it through updateMarker. After either path
     * the info window is opened, the camera is moved to the location, and the info box gets the
     * formatted address and accuracy.
     */
    void showLocation(LocationResponse response) {
        String title = getString(response.isMyLocation() ? R.string.location_position_overlay_title
                : R.string.location);
        String formattedAddress = response.getFormattedAddress();
        Marker marker;
        if (locationMarker == null) {
            marker = mapHandler.addMarker(response, title, formattedAddress, R.drawable.ic_location_marker_default);
        } else {
            locationMarker.setTitle(title);
            locationMarker.setSnippet(formattedAddress);
            marker = mapHandler.updateMarker(locationMarker, response);
        }
        locationMarker = marker;
        locationMarker.showInfoWindow();
        mapHandler.refreshCameraPosition(response);
        LocationResponseFormatter formatter = new LocationResponseFormatter(response, this);
        infoBox.showInfo(formatter.address, formatter.accuracy);
    }

    final void showLocationShareFragment(String remoteAddress) {
        LocationShareFragment shareFragment = LocationShareFragment.newInstance(remoteAddress);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.incall_map_overlay, shareFragment);
        transaction.commit();
        // Records in the activity's own intent that the location-share overlay was chosen.
        getIntent().putExtra("com.meldalio.joyn.calls.incall.map.share_location", true);
        // Clears any searched location, because the share fragment now owns the overlay.
        resetLocationState();
    }

    void showLocationProviderDialog() {
        // The buttons are handled by LocationSettingsDialogListener, which holds this activity.
        new ConfirmDialog.Builder(this).setTitle(R.string.location_provider_check_confirm_dialog_title)
                .setSubtitle(R.string.location_provider_check_confirm_dialog_text)
                .setButtonOneText(R.string.location_provider_check_confirm_dialog_disable)
                .setButtonTwoText(R.string.location_provider_check_confirm_dialog_cancel)
                .setListener(new LocationSettingsDialogListener(this))
                .create()
                .show();
    }

    final void showSharedMapFragment(String remoteAddress) {
        SharedMapFragment sharedMapFragment = SharedMapFragment.newInstance(remoteAddress);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.incall_map_overlay, sharedMapFragment);
        transaction.commit();
        // Records in the activity's own intent that the shared map overlay was chosen.
        getIntent().putExtra("com.meldalio.joyn.calls.incall.map.shared_map", true);
        // Unlike the share path, this also stops the info box from showing again.
        hideLocationInfo();
    }

    private void collapseSearch() {
        if (searchMenuItem == null) {
            return;
        }
        // Focus is cleared before the view is iconified, so the search field closes along with the
        // keyboard focus.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.clearFocus();
        searchView.setIconified(true);
    }

    void findLocation(String query) {
        // The box shows its updating state at once. The result arrives later through the location
        // data observed in onCreate.
        infoBox.showUpdating();
        locationViewModel.findLocation(query);
    }

    private void hideLocationInfo() {
        // setCanBeDisplayed(false) blocks later shows, not only the current one.
        infoBox.setCanBeDisplayed(false);
        infoBox.hide();
        resetLocationState();
    }

    void resetLocationState() {
        // Removes the marker from the map and stops observing location data. After this, new
        // lookup results no longer reach this activity.
        overlayHidden = true;
        if (locationMarker != null) {
            locationMarker.remove();
        }
        updateSharedViewMap();
        locationViewModel.getLocationData().removeObservers(this);
    }

    private void updateSharedViewMap() {
        // If the map is not ready yet, nothing is sent now. onMapReady calls this again later, so
        // either order ends with the map in SharedViewModel.
        if (mapHandler != null) {
            sharedViewModel.setMap(mapHandler.getMap());
        }
    }

    void resetDialogShown() {
        dialogShown = false;
    }

    public final boolean isSearchShowing() {
        // True only when the menu exists and the search view is expanded, meaning it is not
        // iconified.
        return searchMenuItem != null && !((SearchView) (searchMenuItem.getActionView())).isIconified();
    }

    public final void showLocationError() {
        // Only one error dialog at a time. Later errors are dropped until the dismiss listener
        // resets the flag.
        if (!dialogShown) {
            dialogShown = true;
            Dialog dialog = new InfoDialog.Builder(this)
                    .setTitleResId(R.string.location_dialog_location_error_title)
                    .setMessageResId(R.string.location_dialog_location_error_subtitle)
                    .setButtonLabelRes(R.string.info_dialog_ok)
                    .create();
            dialog.setOnDismissListener(new MapDismissListener(this));
            dialog.show();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_in_call_map;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate sets the content view. The
        // overlay action bar draws the map underneath the bar.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        // enableAutoManage ties the connection to this activity's lifecycle, which is why
        // onDestroy calls stopAutoManage before disconnecting.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, new MapConnectionFailedListener(this))
                    .addApi(Places.GEO_DATA_API)
                    .build();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, and onMapReady receives it later.
        mapFragment.getMapAsync(this);

        // ViewModelProviders.of(this) scopes the view model to this activity, so it survives
        // configuration changes. init still runs on every onCreate.
        locationViewModel = ViewModelProviders.of(this).get(LocationLookupViewModel.class);
        locationViewModel.init();
        locationViewModel.getFeedbackMessage().observe(this, new MapToastObserver(this));
        locationViewModel.getNotificationEvent().observe(this, new LocationNotificationObserver(this));
        locationViewModel.getLocationData().observe(this, new LocationResponseObserver(this));

        sharedViewModel = ViewModelProviders.of(this).get(SharedViewModel.class);
        sharedViewModel.getState().observe(this, new InfoBoxObserver(this));

        callHeader = new CallDurationTimer(this, getSupportActionBar());

        // Defaults are used when extras are missing: not incoming, accepted true, and session
        // state -1.
        boolean incomingSession = getIntent().getBooleanExtra("incomingSession", false);
        String remoteAddress = getIntent().getStringExtra("phoneNumber");
        if (incomingSession) {
            SharedMapFragment sharedMapFragment = SharedMapFragment.newInstance(remoteAddress,
                    getIntent().getBooleanExtra("accepted", true),
                    getIntent().getStringExtra("sessionId"),
                    getIntent().getIntExtra("sessionState", -1));
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.incall_map_overlay, sharedMapFragment);
            transaction.commit();
            hideLocationInfo();
        } else {
            // Each mode needs both the local setting and the remote capability. For example, if
            // geolocation push passes both checks but the shared map is off on either side, the
            // share fragment opens directly. If both modes fail, no overlay is added.
            Capabilities capabilities = RcsApplication.getRcsComponent().getCoreApi().getCapabilitiesFor(remoteAddress);
            boolean sendLocation = RcsSettings.getInstance().isGeoLocationPushSupported() && capabilities.isGeolocationPushSupported();
            boolean showMap = RcsSettings.getInstance().isCallSharedMapSupported() && capabilities.isAnyCallSharedMapSupported();

            if (sendLocation && showMap) {
                BottomSheet.Builder builder = new BottomSheet.Builder(this).sheet(R.menu.bottom_menu_in_call_map)
                        .listener(new MapOptionClickListener(this, remoteAddress));
                if (ViewUtils.isDarkTheme(this)) {
                    builder.darkTheme();
                }
                BottomSheet dialog = builder.build();

                // Touching outside and swiping down are both disabled. The sheet closes only
                // through an option or a cancel such as back, which MapCancelListener handles.
                dialog.setOnCancelListener(new MapCancelListener(this));
                dialog.setCanceledOnTouchOutside(false);

                dialog.setCanceledOnSwipeDown(false);
                // The menu icons are tinted before show, so they appear already tinted.
                getTintManager().tintMenuIcons(dialog.getMenu());
                dialog.show();
            } else if (sendLocation) {
                showLocationShareFragment(remoteAddress);
            } else if (showMap) {
                showSharedMapFragment(remoteAddress);
            }
        }

        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.registerReceiver(phoneStateReceiver, filter);
        IntentFilter internalFilter = new IntentFilter("PHONE_STATE_ON_HOLD");
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneStateReceiver, internalFilter);

        TypedValue tv = new TypedValue();
        // With the overlay action bar, content starts under the bar. The info box is therefore
        // pushed down by the bar height. For example, 56dp at density 3 resolves to 168 px, which
        // is added to topMargin.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            ((RelativeLayout.LayoutParams) infoBox.getLayoutParams()).topMargin += actionBarHeight;
        }
    }

    @Override
    public void onDestroy() {
        // The event is posted first, then the listeners and services are released, and
        // super.onDestroy runs last.
        EventBus.getDefault().post(new ActivityLaunchParams(this, true));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneStateReceiver);
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (IllegalArgumentException e) {
            Timber.e("Receiver not registered");
        }
        if (callHeader != null) {
            // Any Throwable from stopping the timer is logged and swallowed, so the remaining
            // cleanup still runs.
            try {
                callHeader.stop();
            } catch (Throwable throwable) {
                Timber.e("Fail to destroy CallHeader");
            }
        }
        if (apiClient != null) {
            // Auto-management is stopped before disconnecting, and the field is set to null so the
            // client cannot be used again.
            apiClient.stopAutoManage(this);
            apiClient.disconnect();
            apiClient = null;
        }
        if (mapHandler != null) {
            mapHandler.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // custom behaviour to leave search screen on back press
        if (keyCode == KeyEvent.KEYCODE_BACK && isSearchShowing()) {
            collapseSearch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Indoor maps are on, the map type is normal, and the compass and map toolbar are hidden.
        googleMap.setIndoorEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings settings = googleMap.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setMapToolbarEnabled(false);

        mapHandler = new GoogleMapHandler(googleMap, true);
        // The info window view is inflated without a parent, which is why the InflateParams lint
        // warning is suppressed.
        mapHandler.setInfoWindowAdapterView(getLayoutInflater().inflate(R.layout.location_marker_info, null, false));

        updateSharedViewMap();
    }

    @Override
    public boolean onOptionsItemSelected(int item) {
        // The home button first closes an open search, the same way the back key does.
        if (item == android.R.id.home && isSearchShowing()) {
            collapseSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs every time the menu is prepared, so the adapter and all search listeners are
        // rebuilt each time.
        searchMenuItem = menu.findItem(R.id.menu_item_search);
        if (searchMenuItem != null && searchMenuItem.getActionView() != null) {
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setQueryHint(getString(R.string.search_location));
            suggestionAdapter = new SearchPlacesSuggestionAdapter(this);
            searchView.setSuggestionsAdapter(suggestionAdapter);
            searchView.setOnSuggestionListener(new MapSuggestionListener(this, searchView));
            searchView.setOnQueryTextFocusChangeListener(new MapSearchFocusListener(this, searchView));
            searchView.setOnQueryTextListener(new MapSearchQueryListener(this));
        } else {
            Timber.e("Unable to setup search: menu item not found");
        }
        return true;
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions,
                                             @NonNull int[] grantResults) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // Request code 1 matches the code passed to checkAndRequestPermissions in onResume.
        // My-location lookup starts only if every requested permission was granted.
        if (requestCode == 1) {
            if (PermissionUtils.allGranted(permissions, grantResults)) {
                locationViewModel.requestMyLocation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String[] permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Permissions are checked again on every resume, so a revoked permission is requested
        // again on return.
        checkAndRequestPermissions(1, permissions);
        EventBus.getDefault().post(new ActivityLaunchParams(this, (byte) 0));
        // Any open search is closed whenever the activity comes back to the front.
        collapseSearch();
    }

    @Override
    public boolean onSearchRequested() {
        // Returns false before the menu exists, so the search request is not handled here.
        if (searchMenuItem == null) {
            return false;
        }
        searchMenuItem.expandActionView();
        searchMenuItem.getActionView().requestFocus();
        return true;
    }

    @Override
    public void showRequestPermissionsRationale(final int requestCode, final String... permissions) {
        // The permissions list goes to MapPermissionDialogListener, so the positive button can act
        // on the same permissions.
        Dialog permissionDialog = new ConfirmDialog.Builder(this)
                .setTitle(R.string.permissions_incallLocation_title)
                .setSubtitle(R.string.permissions_incallLocation_text)
                .setButtonOneText(R.string.permissions_incallLocation_btn_positive)
                .setButtonTwoText(R.string.permissions_incallLocation_btn_negative)
                .setListener(new MapPermissionDialogListener(this, permissions))
                .create();
        permissionDialog.show();
    }

}
