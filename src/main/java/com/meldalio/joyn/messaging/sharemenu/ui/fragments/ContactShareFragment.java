/*
 * Turns the shared contact list into a page of the share-menu pager, where tapping a contact
 * starts the share-confirmation flow. The page's height state comes from the pager through
 * onStateChanged or from a sticky PagerStateHolder event. That state decides whether the options
 * menu is built, whether fast scroll is on and what the toolbar shows. The fragment listens on the
 * event bus only while resumed. The hosting activity must implement ContactSelectListener to
 * receive the chosen contact id.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragment;
import com.meldalio.joyn.messaging.sharemenu.PagerStateHolder;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager.PageHeightState;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ContactShareFragment extends ContactListFragment implements ShareMenuViewPager.PageHeightListener, ShareMenuViewPager.ExpandablePage {
    /**
     * Null until onCreateView sets COLLAPSED; the menu callbacks treat null the same as any state
     * that is not full screen.
     */
    private PageHeightState state;

    /**
     * Handed to the base list fragment through getRequiredPermissions.
     */
    private static String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public ContactShareFragment() {
    }

    public static ContactShareFragment newInstance() {
        return new ContactShareFragment();
    }

    @Override
    protected final String[] getRequiredPermissions() {
        return PERMISSIONS;
    }

    @Override
    public final boolean isFullHeight() {
        return false;
    }

    @Override
    protected final int getContentViewId() {
        return R.layout.fragment_share_contact_list;
    }

    @Override
    protected final boolean shouldShowHeaders() {
        return false;
    }

    /**
     * Overridden as empty so that no bottom padding is applied to this page's root view.
     */
    @Override
    protected final void applyBottomPadding(View root) {
        // noop
    }

    @Override
    @NonNull
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set after super.onCreateView, because the list is only available once the base view
        // exists.
        this.list.setOnItemClickListener(new ContactListItemClickListener(this));
        // Starts collapsed so the toolbar and fast scroll match the small page before the pager
        // reports any state.
        this.onStateChanged(PageHeightState.COLLAPSED);
        return view;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the full-screen page contributes menu items; in the other states the menu is left
        // untouched.
        if (this.state == PageHeightState.FULL_SCREEN) {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if (this.state == PageHeightState.FULL_SCREEN) {
            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public final void onStateScrolled(PageHeightState state, int top) {
    }

    @Override
    public final void onStateChanged(PageHeightState state) {
        this.state = state;
        if (this.getActivity() instanceof CustomABActivity) {
            CustomABActivity activity = ((CustomABActivity) this.getActivity());
            // Collapsed and expanded pages keep the back arrow. Full screen replaces the toolbar
            // with the contact list title, clears the subtitle and hides back.
            if (state != PageHeightState.FULL_SCREEN) {
                activity.getToolbarView().setBackVisible(true);
            } else {
                activity.setTitle(R.string.contact_list_title);
                activity.setSubTitle("");
                activity.getToolbarView().setBackVisible(false);
            }
        }

        // The list can still be null when the state changes before the view exists, so fast scroll
        // is only set when it is present.
        if (this.list != null) {
            this.list.setFastScrollEnabled(state == PageHeightState.FULL_SCREEN);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The check avoids registering twice, which EventBus rejects, when onResume runs again
        // without a matching unregister.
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

    /**
     * Sticky, so the latest pager state arrives as soon as onResume registers. It only stores the
     * state for the menu callbacks and does not redraw the toolbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventShareMenuStateChange(PagerStateHolder event) {
        this.state = event.getState();
    }

    @Override
    public final boolean canScrollContent() {
        return true;
    }

    /**
     * Must be implemented by the hosting activity; ContactShareConfirmListener casts the activity
     * to it.
     */
    public interface ContactSelectListener {
        void onContactSelected(long contactId);
    }
}
