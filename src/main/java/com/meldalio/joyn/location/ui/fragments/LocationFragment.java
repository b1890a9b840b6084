/*
 * Map screen that lets the user send the currently found location to the host activity as a
 * geolocation push. It requests the fine location permission when the activity is created and
 * again when it becomes visible, shows a rationale dialog when asked to, and starts the lookup
 * view model once permission is granted. The send button is enabled only while a location is held,
 * the connection flag from sticky events is set, a location provider is available and a network is
 * active. That state is re-evaluated on each received location, each flag event and each
 * permission grant. Sending builds a push with an absolute expiration time and hands it to the
 * activity.
 */
package com.meldalio.joyn.location.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.RcsAccessChecker;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.location.LocationResponse;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.joyn.location.ui.OnSendLocation;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.utils.NetworkUtils2;

import timber.log.Timber;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationFragment extends MapFragment {

    /**
     * Bundle key for whether the info box may be displayed, kept across recreation.
     */
    private static final String SHOW_INFO_BOX = "showInfoBox";

    /**
     * Starts as true so the button can be enabled before any connection event arrives. The sticky
     * subscription delivers the last posted flag, if any, when the fragment registers.
     */
    private boolean   isImsConnected     = true;
    private boolean   isProcessingClick  = false;

    @BindView(R.id.fragment_location_send)  protected View sendLocationButton;

    public static LocationFragment newInstance(boolean centerInCurrentPosition) {

        LocationFragment fragment = new LocationFragment();

        Bundle args = new Bundle();
        args.putBoolean("locationStartInCurrentPosition", centerInCurrentPosition);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All four conditions must hold. For example, with a location and a network but the connection
     * flag false, the button stays disabled. Nothing happens while the view is unbound.
     */
    private void updateSendLocationButtonState() {

        boolean isLocationAcquired = currentLocationResult != null;
        boolean isNetworkAvailable = !NetworkUtils2.hasNoActiveNetwork(getActivity());

        if (sendLocationButton != null) {

            sendLocationButton.setEnabled(isLocationAcquired && isImsConnected && locationLookupViewModel.isLocationProviderAcailable() && isNetworkAvailable);
            sendLocationButton.invalidate();
        }
    }

    @Override
    protected int getContentViewId() {

        return R.layout.fragment_location;
    }

    @Override
    protected void handleLocationReceived(LocationResponse location) {

        super.handleLocationReceived(location);

        updateSendLocationButtonState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // 100 is the request code of the location permission request
        checkAndRequestPermissions(100, "android.permission.ACCESS_FINE_LOCATION");
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Both interfaces are checked on attach, so a host missing either one fails immediately
        // rather than at send time.
        if(!(getActivity() instanceof OnSendLocation)) {

            throw new ClassCastException("Activity must extends " + OnSendLocation.class + ".");
        }

        if(!(getActivity() instanceof CustomABActivity)) {

            throw new ClassCastException("Activity must extends " + CustomABActivity.class + ".");
        }

        RcsAccessChecker checker = ((CustomABActivity) getActivity()).getActivityController();

        // Asks the activity's checker to check the service and multi-client state but not network
        // or roaming, with back press off. A missing checker is only logged.
        if (checker != null) {

            checker.setCheckRcsService(true);
            checker.setCheckMultiClient(true);
            checker.setCheckNetwork(false);
            checker.setCheckRoaming(false);
            checker.setBackPressEnabled(false);
        } else {

            Timber.w("Activity controller not found!");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflateMenu(R.menu.menu_location_share, menu, inflater);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Restores the value saved in onSaveInstanceState. If it was never saved, getBoolean
        // yields false.
        if (savedInstanceState != null) {

            infoBox.setCanBeDisplayed(savedInstanceState.getBoolean(SHOW_INFO_BOX));
        }

        // The current-location icon is tinted white before it is set on the button.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_current_location);
        DrawableCompat.setTint(drawable, Color.WHITE);

        myLocationFab.setImageDrawable(drawable);

        // Registered here and unregistered in onDestroyView, so flag events only arrive while the
        // bound button exists.
        EventBusUtils.registerSubscriber(this);

        return root;
    }

    @Override
    public void onDestroyView() {

        EventBusUtils.unregisterSubscriber(this);

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventReceived(FlagValue value) {

        // An empty flag value means connected. Otherwise value.value is what gets logged below.
        isImsConnected = value.empty;

        if (isImsConnected) {

            Timber.i("IMS connected");
            updateSendLocationButtonState();
        } else {

            updateSendLocationButtonState();

            Timber.i("IMS disconnected: %1$s", value.value);
        }
    }

    /**
     * Called by the host activity once the mandatory permissions are granted.
     */
    public void onPermissionsGranted() {

        locationLookupViewModel.init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this fragment's request code, 100, is handled here, and only when every requested
        // permission was granted.
        if(requestCode == 100 && PermissionUtils.allGranted(permissions, grantResults)) {

            locationLookupViewModel.init();

            updateSendLocationButtonState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (infoBox != null) {

            // Saved only when the info box exists. Otherwise the restore step reads the default
            // false.
            outState.putBoolean(SHOW_INFO_BOX, infoBox.isCanBeDisplayed());
        }
    }

    @OnClick(R.id.fragment_location_send)
    protected final void onSendRequested() {

        // While disconnected, the user gets a toast instead of a send.
        if (isImsConnected) {

            if (!isProcessingClick) {

                isProcessingClick = true;

                // The button is enabled only while currentLocationResult is non-null, so a click
                // through the button finds a location here.
                LocationResponse locationResult = currentLocationResult;
                HashMap<String, String> addressComponents = LocationUtils.getAddressComponents(locationResult.getResponse());

                // No text message accompanies the user's own location. For any other location, the
                // message is built from its address components.
                String message = locationResult.isMyLocation() ? null : LocationUtils.generateLocationMsg(addressComponents);

                // Absolute expiry time. At time T with a configured expiration time of 3600000,
                // the push expires at T plus 3600000.
                long expiration = System.currentTimeMillis() + RcsSettings.getInstance().getGeolocExpirationTime();

                GeolocPush location = new GeolocPush(message, locationResult.getLatitude(), locationResult.getLongitude(), locationResult.getAltitude(), expiration, locationResult.getAccuracy());

                sendGeolocation(location);

                isProcessingClick = false;
            } else {

                Timber.e("Already clicked");
            }
        } else {

            showToast(R.string.location_joyn_service_not_connected);
        }
    }

    /**
     * The push reaches the host only if it implements OnSendLocation. Otherwise, for example once
     * detached, the push is only logged as unsupported.
     */
    protected void  sendGeolocation(GeolocPush location) {

        if (getActivity() != null && getActivity() instanceof OnSendLocation) {

            ((OnSendLocation) getActivity()).onSendLocation(location);
        } else {

            Timber.w("Send operation not supported");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // The permission is requested again each time the fragment becomes visible to the user,
        // not only when the activity is created.
        if (isVisible() && isVisibleToUser) {

            checkAndRequestPermissions(100, "android.permission.ACCESS_FINE_LOCATION");
        }
    }

    @Override
    public void showRequestPermissionsRationale(final int requestCode, final String... permissions) {

        // Only the positive button repeats the request with code 100. Any other button leaves the
        // permission ungranted.
        new ConfirmDialog.Builder(getActivity())
                .setTitle(R.string.permissions_location_title)
                .setSubtitle(R.string.permissions_location_text)
                .setButtonOneText(R.string.permissions_location_btn_positive)
                .setButtonTwoText(R.string.permissions_location_btn_negative)
                .setListener(new BaseDialog.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int button) {

                        if (button == DialogInterface.BUTTON_POSITIVE) {

                            LocationFragment.super.customRequestPermissions(100, permissions);
                        }
                    }
                })
                .create()
                .show();
    }
}
