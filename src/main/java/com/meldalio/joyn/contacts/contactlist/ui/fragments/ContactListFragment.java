/*
 * Shows the address-book contacts in an indexed, fast-scrolling list with a favourites header and
 * a count header, a search action that filters the list, and a gate on the read-contacts
 * permission. onCreateView binds the views, builds the adapter, attaches the click, scroll and
 * loader helpers, and starts the loader, whose results reach the adapter through
 * ContactListLoaderCallbacks. The adapter, list and search menu item are fields read directly by
 * those helpers, so each must exist before the helper that uses it fires. While resumed the
 * fragment listens on the default EventBus and reloads on each ContactIdGroups event; resume and
 * visibility changes re-check the permission to choose between content and permission info.
 */
package com.meldalio.joyn.contacts.contactlist.ui.fragments;

import android.Manifest;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.UiHelper;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomSearchView;
import com.meldalio.joyn.common.ui.widget.list.indexed.IndexListView;
import com.meldalio.joyn.contacts.ContactIdGroups;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ui.adapters.ContactListAdapter;
import com.meldalio.joyn.contacts.favourites.ui.fragments.FavouritesFragment;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.PermissionRequester;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactListFragment extends BasePermissionFragment {

    /**
     * Read-contacts is the only permission asked for here; getRequiredPermissions hands this array
     * out and can be overridden.
     */
    private static String[] contactsPermissions = {Manifest.permission.READ_CONTACTS};
    /**
     * Set by ButterKnife in onCreateView and set back to null in onDestroyView, so both views are
     * only usable between those two calls.
     */
    protected @BindView(R.id.frag_contact_list_list_view) IndexListView list;
    protected @BindView(R.id.contact_list_permissions) PermissionsView permissionsInfo;
    private Unbinder unbinder;
    /**
     * Public so the helper listeners can read it; a new adapter is built on every onCreateView.
     */
    public ContactListAdapter adapter;
    private PermissionRequester permissionsController;
    /**
     * One instance per fragment, used for initLoader and restartLoader alike, so every load result
     * goes through the same callbacks.
     */
    private LoaderManager.LoaderCallbacks<List<ContactListItem>> loaderCallbacks = new ContactListLoaderCallbacks(this);
    /**
     * Stays null until the options menu is created; the scroll listener and onOptionsItemSelected
     * check for null before use.
     */
    public MenuItem searchMenuItem;

    public static ContactListFragment newInstance() {
        return new ContactListFragment();
    }

    /**
     * Responsible for updating the UI depending on current permission state.
     */
    private void updatePermissionState() {
        // Before onCreateView has built the requester there is nothing to switch, so the call does
        // nothing.
        if (permissionsController != null) {
            if (isPermissionsGranted(getRequiredPermissions())) {
                permissionsController.showContent();
            } else {
                permissionsController.showPermissionsInfo();
            }
        }
    }

    protected void applyBottomPadding(View container) {
        // With nested scrolling off, the bottom padding becomes the action bar height while the
        // other three sides keep their current padding.
        if (isNestedScrollingContentEnabled()) {
            // no bottom padding while nested scrolling is enabled
        } else {
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(),
                    UiHelper.getActionBarSize(getContext()));
        }
    }

    protected String[] getRequiredPermissions() {
        return contactsPermissions;
    }

    /**
     * Never asks the system for anything here; it only reports whether the permissions are held
     * and, once the requester exists, shows the list or the permission info to match.
     */
    @Override public boolean checkAndRequestPermissions(int requestCode, String... permissions) {

        if (permissionsController == null) {
            return isPermissionsGranted(permissions);
        }

        if (isPermissionsGranted(permissions)) {
            permissionsController.showContent();
            return true;
        }

        permissionsController.showPermissionsInfo();

        return false;

    }

    public final void reloadContacts() {
        // restartLoader starts a fresh load even when a loader with this id already exists, unlike
        // initLoader, which would hand back the old result.
        getLoaderManager().restartLoader(R.id.loader_fragment_contact_list, null, loaderCallbacks);
        // The cast assumes any fragment under this id is a FavouritesFragment; when none is
        // present only the main list reloads.
        Fragment childFragment = getFragmentManager()
                .findFragmentById(R.id.frag_contacts_favourites);
        if (childFragment != null) {
            ((FavouritesFragment)childFragment).reloadFavourites();
        }
    }

    public final void scrollToTop()
    {
        list.smoothScrollToPosition(0);
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_contact_list;
    }

    /**
     * Subclasses returning false get a plain list with no favourites or count header and no
     * section offset.
     */
    protected boolean shouldShowHeaders() {

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.contact_list_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflateMenu(R.menu.menu_search, menu, inflater);
        searchMenuItem = menu.findItem(R.id.menu_item_search);
        if (searchMenuItem != null) {
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchActionExpandListener(this));
            SearchView sv = (SearchView) searchMenuItem.getActionView();
            sv.setIconifiedByDefault(false);
            sv.setOnQueryTextListener(new SearchQueryListener(this));
        }
    }

    @NonNull 
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class inflates the layout; binding must come next because list and
        // permissionsInfo are null until then.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, v);

        adapter = new ContactListAdapter(getActivity());
        adapter.setHighlightEnabled(false);
        list.setFastScrollEnabled(true);

        if (shouldShowHeaders()) {
            // Headers are inflated against the list without attaching and added before setAdapter.
            View header = LayoutInflater.from(getContext()).inflate(R.layout.header_contact_favourites, list, false);
            list.addHeaderView(header);
            TextView header2 = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.header_contact_list, list, false);
            // The count header starts with "-" and is handed to the adapter through setCountView.
            header2.setText(getString(R.string.contact_list_count, "-"));
            list.addHeaderView(header2);
            adapter.setCountView(header2);
            // The offset is the number of header rows, 2 after the two additions above if the list
            // had none before.
            adapter.setSectionOffset(list.getHeaderViewsCount());
        }

        list.setAdapter(adapter);
        list.setOnItemClickListener(new ContactListItemClickListener(this));
        list.setOnScrollListener(new ContactListScrollListener(this));
        ViewCompat.setNestedScrollingEnabled(list, isNestedScrollingContentEnabled());

        applyBottomPadding(v);

        // initLoader reuses an existing loader for this id, so a recreated view gets the last
        // result without a new load; the requester comes after binding because it takes the bound
        // views.
        getLoaderManager().initLoader(R.id.loader_fragment_contact_list, null, loaderCallbacks);
        permissionsController = new PermissionRequester(this, permissionsInfo, list, getRequiredPermissions());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields; destroying the loader stops its callbacks from reaching the
        // adapter and list of a torn-down view.
        unbinder.unbind();
        getLoaderManager().destroyLoader(R.id.loader_fragment_contact_list);
    }

    /**
     * Delivered on the main thread, so the loader manager can be used directly; the event's groups
     * are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventContactList(ContactIdGroups groups) {
        reloadContacts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            if (searchMenuItem != null) {
                // A first tap expands the search field; a later tap while it is open but unfocused
                // sends a synthetic down and up at (0,0) to focus it, then moves the cursor to the
                // end.
                if (!searchMenuItem.isActionViewExpanded()) {
                    searchMenuItem.expandActionView();
                } else {
                    View actionView = searchMenuItem.getActionView();
                    if (actionView instanceof CustomSearchView && !actionView.hasFocus()) {
                        actionView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        actionView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                        ((CustomSearchView)actionView).moveCursorToEnd();
                    }
                }
            }
            // The search item is consumed in every case, even when the menu item was not found.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so ContactIdGroups events arriving while
        // paused are not received; the isRegistered check there prevents a double registration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The requester sees every result first; contacts are reloaded only for request code 100
        // with all permissions granted.
        permissionsController.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            if (PermissionUtils.allGranted(permissions, grantResults)) {
                reloadContacts();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        // Re-checked on every resume because the permission can change while the fragment is not
        // resumed.
        updatePermissionState();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes re-check too; before onCreateView the requester is null and nothing
        // happens.
        updatePermissionState();
    }
}
