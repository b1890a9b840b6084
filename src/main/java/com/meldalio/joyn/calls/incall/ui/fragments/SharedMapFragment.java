/*
 * Runs the map shared with the other party during a call. onCreateView injects the APIs, binds the
 * views and attaches observers to three view models: an activity-scoped SharedViewModel for the
 * map, an activity-scoped LocationLookupViewModel for location answers, and a fragment-scoped
 * SharedMapViewModel that holds the sharing session, markers and drawings. setUpMap, given the
 * GoogleMap, creates the SharedMapDrawer kept in mapController and wires the map's listeners.
 * mapController stays null until then, so methods that can run earlier check it first. A Handler
 * posts delayed info-window hiding, and onDestroyView drops whatever is still pending.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.MapMarker;
import com.meldalio.joyn.calls.incall.MapShape;
import com.meldalio.joyn.calls.incall.ui.SharedMapDrawer;
import com.meldalio.joyn.calls.incall.ui.activities.InCallMapActivity;
import com.meldalio.joyn.calls.incall.ui.models.SharedMapViewModel;
import com.meldalio.joyn.calls.incall.ui.models.SharedViewModel;
import com.meldalio.joyn.calls.incall.ui.widget.MarkerInfoSheet;
import com.meldalio.joyn.calls.incall.ui.widget.SharedMapCanvasView;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.joyn.location.LocationResponse;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.joyn.location.ui.models.LocationLookupViewModel;
import com.meldalio.joyn.location.ui.widget.MapInfoBox;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.StringUtils2;

/**
 * Map shared with the other party during a call.
 */
public class SharedMapFragment extends Fragment {
    @Inject
    ContactsApi2 contactsApi;

    @Inject
    EnrichedCallApi rcsApi;

    @BindView(R.id.incall_sharedmap_canvas)
    SharedMapCanvasView canvasView;
    @BindView(R.id.incall_sharedmap_fab)
    FloatingActionButton fab;
    @BindView(R.id.incall_sharemap_infoBox)
    MapInfoBox infoBox;
    @BindView(R.id.incall_sharedmap_marker_sheet)
    MarkerInfoSheet markerInfoSheet;

    /**
     * locationLookupViewModel is scoped to the activity, so its location data is shared with the
     * activity; sharedMapViewModel is scoped to this fragment and built by a factory that receives
     * rcsApi.
     */
    LocationLookupViewModel locationLookupViewModel;
    SharedMapViewModel sharedMapViewModel;

    /**
     * Own and contact markers; each is null until its first location answer, after which
     * addOrUpdateMarker moves the existing marker instead of adding another.
     */
    Marker myLocationMarker, contactMarker;

    private String phoneNumber;
    String contactName;

    private Unbinder unbinder;

    /**
     * Null until setUpMap runs.
     */
    SharedMapDrawer mapController;

    /**
     * Created in onCreateView, so it posts to the main thread; hideInfoWindowLater uses it and
     * onDestroyView clears it.
     */
    private Handler handler;

    private Animation slideOutAnimation;
    Animation slideInAnimation;

    View rootView;

    /**
     * Read by hideMarkerInfoSheet to bring the camera back after the sheet closes; this class
     * itself never assigns it.
     */
    CameraPosition cameraPosition;

    public static SharedMapFragment newInstance(String phoneNumber) {
        // Outgoing variant: incomingSession false, no session id, session state -1.
        return createInstance(phoneNumber, false, false, null, -1);
    }

    public static SharedMapFragment newInstance(String phoneNumber, boolean accepted,
            String sessionId, int sessionState) {
        // Incoming variant: incomingSession is always true, and the caller's accept flag, session
        // id and state are stored.
        return createInstance(phoneNumber, true, accepted, sessionId, sessionState);
    }

    /**
     * Everything goes into the fragment arguments, so it is still there when the framework
     * re-creates the fragment; onCreateView reads back phoneNumber, incomingSession and sessionId.
     */
    private static SharedMapFragment createInstance(String phoneNumber, boolean incomingSession,
            boolean accepted, String sessionId, int sessionState) {
        SharedMapFragment fragment = new SharedMapFragment();
        Bundle b = new Bundle();
        b.putString("phoneNumber", phoneNumber);
        b.putBoolean("incomingSession", incomingSession);
        b.putBoolean("accepted", accepted);
        b.putString("sessionId", sessionId);
        b.putInt("sessionState", sessionState);
        fragment.setArguments(b);
        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView =
                inflater.inflate(R.layout.fragment_in_call_shared_map, container, false);

        // Injection must come before the contactsApi lookup below, which reads an injected field.
        RcsApplication.getRcsComponent().inject(this);

        // Binding must come before canvasView, infoBox and fab are used further down.
        unbinder = ButterKnife.bind(this, rootView);

        Bundle b = getArguments();
        phoneNumber = b.getString("phoneNumber");
        contactName = contactsApi.getDisplayName(phoneNumber);

        handler = new Handler();

        FragmentActivity activity = getActivity();

        SharedViewModel sharedViewModel = ViewModelProviders.of(activity).get(SharedViewModel.class);

        sharedViewModel.getMap().observe(this, new SharedMapReadyObserver(this));

        locationLookupViewModel = ViewModelProviders.of(activity).get(LocationLookupViewModel.class);

        locationLookupViewModel.getLocationData().observe(this, new LocationResponseObserver3(this));

        boolean incomingSession = b.getBoolean("incomingSession", false);
        String sessionId = b.getString("sessionId");

        // Scoping to this fragment gives each fragment instance its own session model, built with
        // the application and rcsApi.
        SharedMapViewModel.SharedMapViewModelFactory factory =
                new SharedMapViewModel.SharedMapViewModelFactory(getActivity().getApplication(), rcsApi);
        sharedMapViewModel = ViewModelProviders.of(this, factory).get(SharedMapViewModel.class);

        // For an outgoing session the id read from the arguments is null.
        sharedMapViewModel.initSession(phoneNumber, incomingSession, sessionId);

        sharedMapViewModel.getMarkers().observe(this, new ContactLocationObserver(this));

        sharedMapViewModel.getDrawing().observe(this, new CallMapUpdateObserver(this));

        sharedMapViewModel.getState().observe(this, new SessionStateObserver(this));
        sharedMapViewModel.getBounds().observe(this, new LatLngBoundsObserver(this));
        sharedMapViewModel.getUndoAvailable().observe(this, new BooleanFlagObserver(this));

        // The canvas gets the child fragment manager, so any fragments it adds live inside this
        // one.
        canvasView.setUp(getChildFragmentManager(), new SharedMapCanvasViewListener(this));

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);

        // Push the info box below the action bar

        TypedValue typedValue = new TypedValue();
        Theme theme = getActivity().getTheme();

        // resolveAttribute returns false when the theme defines no action bar size, and the margin
        // is then left alone. Example: a 56dp action bar on a density-3.0 screen adds 168 px to
        // the existing top margin.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            Resources resources = getResources();
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) infoBox.getLayoutParams();
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    resources.getDisplayMetrics());
            params.topMargin += actionBarHeight;
        }

        Drawable myLocationDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.ic_current_location);

        // The icon is tinted white before it goes into the FAB.
        DrawableCompat.setTint(myLocationDrawable, Color.WHITE);

        fab.setImageDrawable(myLocationDrawable);

        // Without this call onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);

        return rootView;
    }

    @OnClick(R.id.incall_sharedmap_fab)
    void onFabClick() {
        // The answer comes back through the location data observed in onCreateView, as a response
        // whose isMyLocation is true.
        locationLookupViewModel.requestMyLocation();
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, so no HideInfoWindowRunnable
        // reaches a marker after the view is gone; unbind then nulls the bound views.
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_call_shared_map, menu);
        // The hangup item is hidden whenever CallHelper reports that the call cannot be ended
        // here.
        if (!CallHelper.canEndCall(getContext())) {
            MenuItem hangupButton = menu.findItem(R.id.menu_item_hangup);
            hangupButton.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed only while the activity's search is not showing: it asks the map
        // controller for a snapshot, whose result arrives through the snapshot observer, and does
        // nothing else if the map is not ready. With search showing, it falls through to super.
        if (item.getItemId() == android.R.id.home &&
                !((InCallMapActivity)getActivity()).isSearchShowing()) {
            if (mapController != null) {
                mapController.takeSnapshot();
            }

            return true;
        }
        else if (item.getItemId() == R.id.menu_item_hangup) {
            CallHelper.endCall(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null marker makes the controller add a new one; otherwise the existing marker gets the new
     * title and snippet and is moved by updateMarker. In both cases the info window opens, the
     * camera follows the location, and the window closes again after five seconds. Callers must
     * have checked mapController and store the returned marker back into their field.
     */
    private Marker addOrUpdateMarker(Marker marker, LocationResponse locationResponse, String markerName,
            String address, @DrawableRes int drawable) {

        Marker markerResult;

        if (marker == null) {
            markerResult = mapController.addMarker(locationResponse, markerName, address, drawable);
        }
        else {
            marker.setTitle(markerName);
            marker.setSnippet(address);

            markerResult = mapController.updateMarker(marker, locationResponse);
        }

        markerResult.showInfoWindow();

        mapController.refreshCameraPosition(locationResponse);

        hideInfoWindowLater(markerResult);

        return markerResult;
    }

    final void hideInfoWindowLater(Marker marker) {
        HideInfoWindowRunnable hideInfoWindowRunnable = new HideInfoWindowRunnable(marker);
        // Delay is 5000 ms; the runnable keeps a reference to the marker until it runs or is
        // removed in onDestroyView.
        handler.postDelayed(hideInfoWindowRunnable, 5000);
    }

    void showSessionTerminated(int messageId) {
        // messageId must name a string with a placeholder, which is filled with the contact's
        // name.
        Snackbar.make(rootView, getResources().getString(messageId, contactName), Snackbar.LENGTH_LONG)
                .setAction(R.string.shared_map_terminated_action, new SharedMapRefreshClickListener(this))
                .show();
    }

    /**
     * All four map listeners are registered before mapController exists, and the controller's live
     * data is observed with this fragment as lifecycle owner, so those observers stop with it.
     */
    void setUpMap(GoogleMap map) {
        map.setOnMarkerClickListener(new SharedMapMarkerClickListener(this));
        map.setOnInfoWindowClickListener(new InfoWindowClickListener(this));
        map.setOnCameraIdleListener(new CameraIdleListener(this, map));
        map.setOnMapLongClickListener(new SharedMapLongClickListener(this));
        mapController = new SharedMapDrawer(map);
        // The info window layout is inflated with no parent, so it is not attached anywhere and is
        // handed to the controller as a detached view.
        mapController.setInfoWindowAdapterView(getLayoutInflater()
                .inflate(R.layout.location_marker_info, null, false));
        mapController.getPendingPolylines().observe(this, new SharedMapPolylineObserver(this));
        mapController.getEraserPath().observe(this, new SharedMapListObserver(this));
        mapController.getEvents().observe(this, new SharedMapCanvasRefreshObserver(this));
        mapController.getSnapshots().observe(this, new SharedMapBitmapObserver(this));
    }

    /**
     * Builds bounds around every point of the drawing with 10dp padding; the camera update is only
     * applied when the info box's action is clicked. The drawing must have at least one point,
     * since LatLngBounds.Builder.build needs one.
     */
    void showDrawingInfo(MapShape drawing) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : drawing.getPoints()) {
            builder.include(point);
        }
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(),
                ViewUtils.dpToPx(getContext(), 10.0F));
        // The time shown is when the info box is shown, not when the drawing was made, and the
        // content id is null, so removeSharedMarker never matches it.
        infoBox.showInfo(contactName, getString(R.string.shared_map_go_to_toast),
                DateTimeUtils.formatDateTime(System.currentTimeMillis(), getContext()),
                R.drawable.ic_precall_location, new CameraUpdateClickListener(this, update), null);
    }

    void removeSharedMarker(MapMarker sharedMarker) {
        // The info box is hidden only if it currently shows this marker, matched by action id as
        // set by addSharedMarker; this check runs even when the map is not ready.
        if (TextUtils.equals(infoBox.getContentId(), sharedMarker.getActionId())) {
            infoBox.hide();
        }
        if (mapController != null) {
            mapController.removeMarker(sharedMarker.getActionId());
        }
    }

    /**
     * Sorts a location answer into one of three cases: own location, the contact's position
     * requested under the id contactMarkerRequest, or otherwise a geocoding answer for the marker
     * whose id is the request id.
     */
    void onLocationResponse(LocationResponse response) {
        if (response.isMyLocation()) {
            // The view model gets the own location even before the map is ready; only the marker
            // depends on mapController.
            sharedMapViewModel.setLocation(response);
            if (mapController != null) {
                String title = getString(response.isMyLocation() ? R.string.location_position_overlay_title
                        : R.string.location);
                String formattedAddress = response.getFormattedAddress();
                myLocationMarker = addOrUpdateMarker(myLocationMarker, response, title, formattedAddress,
                        R.drawable.ic_location_marker_default);
            }
            return;
        }
        // The request id is matched case-insensitively.
        if ("contactMarkerRequest".equalsIgnoreCase(response.getRequestId())) {
            if (mapController != null) {
                String formattedAddress = response.getFormattedAddress();
                contactMarker = addOrUpdateMarker(contactMarker, response, contactName, formattedAddress,
                        R.drawable.ic_location_marker_red);
                // Fit both the own and the contact's position on screen
                if (myLocationMarker != null && contactMarker != null) {
                    // Example: 100dp at density 3.0 becomes 300 px of padding around the two
                    // markers.
                    int padding = ViewUtils.dpToPx(RcsApplication.getInstance().getApplicationContext(), 100.0F);
                    mapController.refreshCameraPosition(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                            .include(myLocationMarker.getPosition()).include(contactMarker.getPosition()).build(),
                            padding));
                }
            }
            return;
        }
        if (mapController != null) {
            // Unknown request ids are ignored. For a known marker, the title becomes the short
            // address and the full answer is stored as its geocoding, which
            // SaveMarkerClickListener later reads.
            Marker marker = mapController.getMarker(response.getRequestId());
            if (marker != null) {
                marker.setTitle(LocationUtils.getFormattedShortAddress(response.getResponse()));
                mapController.setGeocoding(response.getRequestId(), response.getResponse());
            }
        }
    }

    /**
     * Each call installs listeners bound to this marker, so the sheet's buttons always act on the
     * last marker shown. The sheet becomes visible before the slide-in starts, and because
     * slideInAnimation is shared, its listener is replaced on every call.
     */
    void showMarkerInfoSheet(Marker marker) {
        marker.showInfoWindow();
        markerInfoSheet.setDeleteClickListener(new RemoveMarkerClickListener(marker));
        markerInfoSheet.setUpdateClickListener(new SaveMarkerClickListener(marker));
        markerInfoSheet.setCloseClickListener(new HideSheetClickListener(marker));
        markerInfoSheet.setVisibility(View.VISIBLE);
        slideInAnimation.setAnimationListener(new MarkerInfoAnimationListener(this, marker));
        markerInfoSheet.startAnimation(slideInAnimation);
    }

    void addSharedMarker(MapMarker sharedMarker) {
        if (mapController != null) {
            // A marker that arrives before the map is ready is dropped, not queued.
            mapController.drawRemote(sharedMarker);
            // Camera target is the marker's position at zoom 15 and tilt 30; the move happens only
            // when the info box's action is used.
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(sharedMarker.getPosition().latitude, sharedMarker.getPosition().longitude))
                    .zoom(15.0F).tilt(30.0F).build());
            // Passing the action id as content id is what lets removeSharedMarker hide this box
            // later.
            String contentId = sharedMarker.getActionId();
            infoBox.showInfo(contactName, getString(R.string.shared_map_go_to_toast),
                    DateTimeUtils.formatDateTime(System.currentTimeMillis(), getContext()),
                    R.drawable.ic_precall_location, new CameraUpdateHideListener(this, update), contentId);
        }
    }

    void onInvitationDeclined() {
        Toast.makeText(getContext(),
                getResources().getString(R.string.share_invite_declined, contactName), Toast.LENGTH_SHORT).show();
        // After the toast, the host activity is closed.
        getActivity().finish();
    }

    void showInvitationFailDialog() {
        new ConfirmDialog.Builder(getContext()).setTitle(R.string.shared_map_invitation_fail_dialog_title)
                .setButtonOneText(R.string.shared_map_invitation_fail_dialog_positive)
                .setButtonTwoText(R.string.shared_map_invitation_fail_dialog_negative)
                .setListener(new SharedMapDialogButtonListener(this)).create().show();
    }

    void showErrorDialog() {
        ((InfoDialog) new InfoDialog.Builder(getActivity()).setTitleResId(R.string.shared_map_error_dialog_title)
                .setMessageResId(R.string.shared_map_error_dialog_message)
                .setButtonLabelRes(R.string.shared_map_error_dialog_button)
                .setListener(new SharedMapDialogConfirmListener(this)).create()).show();
    }

    public final void hideMarkerInfoSheet(Marker marker) {
        int visibility = markerInfoSheet.getVisibility();

        // Returns early if the sheet is GONE, so a second close does nothing; an INVISIBLE sheet
        // still goes through.
        if (visibility == View.GONE) {
            return;
        }

        // Requires the host to be an InCallMapActivity; any other activity makes the cast throw.
        // mapController must also be non-null here.
        InCallMapActivity inCallMapActivity = (InCallMapActivity) getActivity();

        infoBox.setCanBeDisplayed(true);

        // The camera returns to the position saved in cameraPosition.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);

        mapController.refreshCameraPosition(update);

        // slideOutAnimation is shared, so each call replaces its listener before starting it.
        slideOutAnimation.setAnimationListener(
                new ActionBarAnimationListener(this, inCallMapActivity));

        markerInfoSheet.startAnimation(slideOutAnimation);

        hideInfoWindowLater(marker);
    }

    /**
     * A blank title leaves the marker's title and snippet unchanged; otherwise the sheet's title
     * is used and the snippet becomes the short address of the geocoding stored under the old id.
     * The marker is then removed and re-added in the view model, which returns a new id, and the
     * controller renames its entry to that id.
     */
    private final class SaveMarkerClickListener implements View.OnClickListener {
        private Marker marker;

        SaveMarkerClickListener(Marker marker) {
            this.marker = marker;
        }

        @Override
        public final void onClick(View unusedView) {
            // The marker's tag holds its id as a String.
            String markerId = (String) marker.getTag();
            if (!StringUtils2.isBlank(markerInfoSheet.getTitle())) {
                marker.setTitle(markerInfoSheet.getTitle());

                String formattedShortAddress =
                        LocationUtils.getFormattedShortAddress(mapController.getGeocoding(markerId));

                marker.setSnippet(formattedShortAddress);
            }

            sharedMapViewModel.removeMarker(markerId);
            String newMarkerId = sharedMapViewModel.addMarker(marker.getPosition(), marker.getTitle(),
                    marker.getSnippet());

            mapController.renameMarker(markerId, newMarkerId);

            marker.showInfoWindow();

            hideInfoWindowLater(marker);

            hideMarkerInfoSheet(marker);
        }
    }

    /**
     * Posted by hideInfoWindowLater to close the captured marker's info window.
     */
    final class HideInfoWindowRunnable implements Runnable {

        private Marker marker;

        HideInfoWindowRunnable(Marker marker) {
            this.marker = marker;
        }

        @Override
        public final void run() {
            marker.hideInfoWindow();
        }
    }

    /**
     * Close button of the sheet; the marker is only passed on for the delayed info-window hide.
     */
    private final class HideSheetClickListener implements View.OnClickListener {
        private Marker marker;

        HideSheetClickListener(Marker marker) {
            this.marker = marker;
        }

        @Override
        public final void onClick(View v) {
            hideMarkerInfoSheet(marker);
        }
    }

    private final class RemoveMarkerClickListener implements View.OnClickListener {

        private Marker marker;

        RemoveMarkerClickListener(Marker marker) {
            this.marker = marker;
        }

        @Override
        public final void onClick(View v) {
            // Removal goes from the view model's shared state to the controller's bookkeeping to
            // the map marker itself, and then the sheet is closed.
            String markerId = (String) marker.getTag();
            sharedMapViewModel.removeMarker(markerId);

            mapController.removeMarker(markerId);

            marker.remove();

            hideMarkerInfoSheet(marker);
        }
    }
}
