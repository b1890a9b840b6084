/*
 * Shows the location map as a share-menu pager page and adapts it to the page's height state. In
 * COLLAPSED and EXPANDED the info box and my-location button are hidden and map scrolling is off,
 * and EXPANDED also recentres on the user's marker. FULL_SCREEN shows both, turns scrolling on and
 * sets the toolbar title. A PermissionRequester created with the view switches between a
 * permission prompt and the content, depending on fine location access. State and share option
 * also arrive as event-bus events while the fragment is resumed, and onMapReady applies the
 * current state again once the map exists.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.location.ui.fragments.LocationFragment;
import com.meldalio.joyn.messaging.sharemenu.PagerStateHolder;
import com.meldalio.joyn.messaging.sharemenu.ShareOption;
import com.meldalio.joyn.messaging.sharemenu.ShareOptionHolder;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager.PageHeightState;
import com.meldalio.joyn.permissions.ui.PermissionRequester;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ShareMenuLocationFragment extends LocationFragment implements ShareMenuViewPager.PageHeightListener, ShareMenuViewPager.ExpandablePage {
    /**
     * Null until onCreateView gets a view, so every use is guarded except in
     * onRequestPermissionsResult.
     */
    private PermissionRequester permissionsPresenter;
    private PageHeightState state;
    /**
     * Filled in by the sticky ShareOptionHolder event; the title is only changed when this is
     * LOCATION.
     */
    private ShareOption type;

    public ShareMenuLocationFragment() {
    }

    @Override
    public final boolean checkAndRequestPermissions(int requestCode, String... permissions) {
        // Before the presenter exists, the result only reports the current grant and no view is
        // switched.
        if (this.permissionsPresenter == null) {
            return this.isPermissionsGranted(permissions);
        } else if (!this.isPermissionsGranted(permissions)) {
            this.permissionsPresenter.showPermissionsInfo();
            return false;
        } else {
            this.permissionsPresenter.showContent();
            return true;
        }
    }

    @Override
    protected final int getContentViewId() {
        return R.layout.fragment_chat_share_menu_location;
    }

    @Override
    public final boolean canScrollContent() {
        return true;
    }

    @Override
    @NonNull
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Called before the presenter and usually before the map exist, so the null checks skip
        // most of the work; onMapReady applies the state again later.
        this.onStateChanged(PageHeightState.COLLAPSED);
        if (view != null) {
            // Guards the content view behind fine location access: the presenter shows either the
            // permissions view or the content.
            this.permissionsPresenter = new PermissionRequester(this, (PermissionsView)ButterKnife.findById(view, R.id.permissions), ButterKnife.findById(view, R.id.content), "android.permission.ACCESS_FINE_LOCATION");
        }

        return view;
    }

    @Override
    public final void onStateChanged(PageHeightState state) {
        this.state = state;
        switch (state) {
            case COLLAPSED:
                if (this.infoBox !=null) {
                    this.infoBox.setCanBeDisplayed(false);
                    this.infoBox.setVisibility(View.GONE);
                }

                if (this.mapHandler !=null) {
                    this.mapHandler.disableScrollGestures();
                }

                if (this.myLocationFab !=null ) {
                    this.myLocationFab.setVisibility(View.GONE);
                }
                break;
            // Same as COLLAPSED, plus recentring the camera on the user's marker when both the
            // marker and the map handler exist.
            case EXPANDED:
                if (this.infoBox !=null) {
                    this.infoBox.setCanBeDisplayed(false);
                    this.infoBox.setVisibility(View.GONE);
                }

                if (this.mapHandler !=null) {
                    this.mapHandler.disableScrollGestures();
                }

                if (this.myLocationFab !=null ) {
                    this.myLocationFab.setVisibility(View.GONE);
                }

                if (this.mMyMarker !=null && this.mapHandler !=null) {
                    this.mapHandler.refreshCameraPosition(this.mMyMarker.getPosition());
                }
                break;
            // Only full screen makes the info box displayable, turns map scrolling on, shows the
            // button and sets the title.
            case FULL_SCREEN:
                if (this.infoBox !=null) {
                    this.infoBox.setCanBeDisplayed(true);
                    this.infoBox.show();
                }

                if (this.mapHandler !=null) {
                    this.mapHandler.enabledScrollGestures();
                }

                if (this.myLocationFab !=null) {
                    this.myLocationFab.show();
                }

                this.updateTitle();
                break;
        }
    }

    private void updateTitle() {
        if (this.getActivity() == null || !(this.getActivity() instanceof CustomABActivity)) {
            return;
        }

        // The toolbar title is only set for the LOCATION option; the subtitle, its icon and the
        // toolbar's click listener are cleared so nothing from a previous page remains.
        if (this.type == ShareOption.LOCATION) {

            CustomABActivity abActivity = ((CustomABActivity) this.getActivity());

            abActivity.setTitle(R.string.location_header);
            abActivity.setSubTitle(null);
            abActivity.setSubTitleIcon(0);
            abActivity.getToolbarView().setRootClickListener(null);
        }
    }

    @Override
    public final void onStateScrolled(PageHeightState state, int top) {
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the presenter can switch between the permission prompt and the content
        // after the user answers.
        this.permissionsPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // As on the contact page, menu items exist only in full screen.
        if (this.state != PageHeightState.FULL_SCREEN) {
            return;
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if (this.state != PageHeightState.FULL_SCREEN) {
            return;
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Only a page visible to the user checks access: when it is granted, location lookup
        // starts and the content is shown; otherwise the permission prompt is shown.
        if (this.permissionsPresenter != null && this.getUserVisibleHint()) {
            if (this.isPermissionsGranted("android.permission.ACCESS_FINE_LOCATION")) {
                this.locationLookupViewModel.init();
                this.permissionsPresenter.showContent();

            } else {
                this.permissionsPresenter.showPermissionsInfo();
            }
        }

        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onDestroy() {
        Timber.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        Timber.d("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        Timber.d("onDetach");
        super.onDetach();
    }

    @Override
    public final boolean isFullHeight() {
        return false;
    }

    /**
     * Unlike the share option event, this one is not sticky, so only states posted while the
     * fragment is registered are stored; nothing is redrawn here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventShareMenuStateChange(PagerStateHolder event) {
        this.state = event.getState();
    }

    /**
     * Sticky, so the current option arrives as soon as onResume registers, and the title is
     * refreshed right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventShareMenuUiChange(ShareOptionHolder event) {
        this.type = event.getOption();
        this.updateTitle();
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // Applies the stored state again so the gesture and marker settings reach the map now that
        // it exists.
        this.onStateChanged(this.state);
    }

}
