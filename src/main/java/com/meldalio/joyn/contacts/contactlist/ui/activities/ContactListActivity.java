/*
 * Base screen that shows the address book as an indexed, searchable list and keeps it in step with
 * contact changes. onCreate binds views, builds the adapter and starts the loader. onLoadFinished
 * stores the delivered list in contacts under lock and posts ListDrawRunnable, which hands the
 * list to the adapter and reapplies any open search. onResume registers a local broadcast receiver
 * and an EventBus subscription, both of which force a reload, and onPause unregisters them. The
 * permission panel and the list are swapped depending on whether READ_CONTACTS is granted.
 * Subclasses can override getSearchMode, createAdapter and getListHeader to change the search
 * style, the adapter and the hint.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.activities.CustomABListActivity;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomSearchView;
import com.meldalio.joyn.common.ui.widget.list.indexed.IndexListView;
import com.meldalio.joyn.contacts.ContactIdGroups;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ContactListLoader;
import com.meldalio.joyn.contacts.contactlist.ui.adapters.ContactListAdapter;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ContactListActivity extends CustomABListActivity implements LoaderManager.LoaderCallbacks {
    @BindView(R.id.contact_list_layout)
    View contentView;
    protected ContactsApi2 contactsApi;
    /**
     * Read by the scroll, search and draw helpers in this package; released in onDestroy.
     */
    public ContactListAdapter adapter;
    protected IndexListView listView;
    /**
     * Only ever set to 3 in these files, first in onCreate and then through setInputModeNone.
     */
    protected int inputMode;
    @BindView(R.id.contact_list_permissions)
    PermissionsView permissionsInfo;
    /**
     * Null until onCreateOptionsMenu finds menu_item_search; every reader in these files checks it
     * for null first.
     */
    public MenuItem searchMenuItem;
    protected View searchView;
    /**
     * Set before a programmatic collapse (collapseSearch, onPause) so that
     * SearchExpandActionListener skips its keyboard hiding and back press; the listener resets it
     * to false after each collapse.
     */
    boolean ignoreCollapse = false;
    /**
     * Guards the contacts reference in getContactsForNumber, onDestroy, onLoadFinished and
     * ListDrawRunnable.
     */
    final Object lock = new Object();
    /**
     * Last list delivered by the loader: null before the first delivery, set to null by onDestroy
     * when it held items, and empty after a loader reset.
     */
    List<ContactListItem> contacts;
    private BroadcastReceiver updateReceiver;

    /**
     * Int constants for the search styles chosen by getSearchMode(); setupSearchMenu() configures
     * nothing for any other value.
     */
    public static final class SearchMode {
        public static final int INLINE = 1;
        public static final int ICONIFIED = 2;
        public static final int EXPANDED = 3;
        public static final int COLLAPSED = 4;
        private static final int[] VALUES = new int[]{INLINE, ICONIFIED, EXPANDED, COLLAPSED};

        public static int[] values() {
            return VALUES.clone();
        }

        protected SearchMode() {
        }
    }

    /**
     * Chooses the branch taken in setupSearchMenu; INLINE by default, and subclasses override it
     * for the CustomSearchView styles.
     */
    protected int getSearchMode() {
        return SearchMode.INLINE;
    }

    /**
     * Linear scan of the loaded list for entries whose contact has the given number. It returns a
     * new, possibly empty set for a null or empty number, before the first load, or when nothing
     * matches, and it skips items without a contact. Holding lock keeps onLoadFinished or
     * onDestroy from swapping the reference during the scan.
     */
    protected final Set<ContactListItem> getContactsForNumber(PhoneNumber number) {
        Set<ContactListItem> result = new HashSet<>();
        if (number == null || number.isEmpty()) {
            return result;
        }
        synchronized (lock) {
            if (CollectionUtils.isEmpty(contacts)) {
                return result;
            }
            for (ContactListItem contact : contacts) {
                if (contact.getContact() != null && contact.getContact().hasPhone(number)) {
                    result.add(contact);
                }
            }
            return result;
        }
    }

    protected final void removeContact(ContactListItem contact) {
        contacts.remove(contact);
        adapter.notifyDataSetChanged();
    }

    protected String getListHeader() {
        return getString(R.string.contact_list_header);
    }

    /**
     * The whole list is re-sorted after each insert so it stays in ContactListItem's natural
     * order; adding k items costs k sorts.
     */
    protected final void addContact(ContactListItem contact) {
        contacts.add(contact);
        Collections.sort(contacts);
        adapter.notifyDataSetChanged();
    }

    protected final boolean containsContact(ContactListItem contact) {
        return contacts.contains(contact);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.contact_list;
    }

    protected final void setInputModeNone() {
        // input mode 3 stands for NONE
        if (3 == inputMode) {
            return;
        }
        inputMode = 3;
        Timber.d("Set input mode NONE");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        // Only the reference is dropped; the list itself stays with the loader, which may deliver
        // it again to a recreated activity.
        synchronized (lock) {
            if (CollectionUtils.isNotEmpty(contacts)) {
                contacts = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Pairs with onResume, which creates and registers a new receiver each time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        EventBus.getDefault().unregister(this);
        // The next collapse callback then skips its back-press handling.
        ignoreCollapse = true;
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventContactList(ContactIdGroups arg) {
        // Any ContactIdGroups event reloads the list, whatever it contains; EventBus delivers it
        // on the main thread.
        getSupportLoaderManager().getLoader(R.id.loader_activity_contact_list).forceLoad();
    }

    @Override
    public void onResume() {
        setInputModeNone();
        updateReceiver = new ContactsUpdateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meldalio.joyn.intent.action.CONTACTS_RCS_UPDATED");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        // EventBus throws if the same subscriber registers twice, hence the isRegistered check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listView.refreshIndexer();
        if (isPermissionsGranted(Manifest.permission.READ_CONTACTS)) {
            showContent();
        } else {
            showPermissionsDenied();
        }
        super.onResume();
    }

    /**
     * Programmatic collapse: ignoreCollapse makes SearchExpandActionListener skip its keyboard
     * hiding and onBackPressed for this one collapse. Does nothing before the menu exists.
     */
    public final void collapseSearch() {
        if (searchMenuItem != null) {
            ignoreCollapse = true;
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            setInputModeNone();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A reload is forced only when the loader has started; otherwise the call does nothing.
     */
    protected final void reloadContacts() {
        if (getSupportLoaderManager().getLoader(R.id.loader_activity_contact_list).isStarted()) {
            getSupportLoaderManager().getLoader(R.id.loader_activity_contact_list).forceLoad();
        }
    }

    /**
     * INLINE wires plain SearchView listeners that filter and switch highlighting on expand and
     * collapse. The other three modes go through setupSearchView with a CustomSearchView. For
     * example, EXPANDED passes (true, true), so the item opens at once and focus is cleared after
     * it expands; COLLAPSED passes (true, false), which waits for the user to open it.
     */
    protected final void setupSearchMenu() {
        if (searchMenuItem != null) {
            searchView = searchMenuItem.getActionView();
            switch (getSearchMode()) {
                case SearchMode.INLINE:
                    MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchExpandListener(this));
                    SearchView view = (SearchView) searchMenuItem.getActionView();
                    view.setIconifiedByDefault(false);
                    view.setOnQueryTextListener(new SearchQueryListener(this));
                    break;
                case SearchMode.ICONIFIED:
                    setupSearchView(false, true);
                    break;
                case SearchMode.EXPANDED:
                    setupSearchView(true, true);
                    break;
                case SearchMode.COLLAPSED:
                    setupSearchView(true, false);
                    break;
            }
        }
    }

    /**
     * The first flag goes to SearchExpandActionListener and decides whether focus and the keyboard
     * are dropped after each expand; the second expands the item immediately. The hint comes from
     * getListHeader, and queries go to SearchFilterListener, which also switches highlighting.
     */
    private void setupSearchView(boolean iconified, boolean expand) {
        CustomSearchView view = (CustomSearchView) searchMenuItem.getActionView();
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchExpandActionListener(this, iconified, view));
        view.updateHintVisibility();
        view.setIconifiedByDefault(false);
        view.setQueryHint(getListHeader());
        view.setOnQueryTextListener(new SearchFilterListener(this));

        if (expand) {
            searchMenuItem.expandActionView();
        }
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When every permission is granted, the list is reloaded (if the loader has started) and
        // shown; any denial keeps the permission panel visible.
        if (PermissionUtils.allGranted(permissions, grantResults)) {
            reloadContacts();
            showContent();
        } else {
            showPermissionsDenied();
        }
    }

    private void showPermissionsDenied() {
        ViewUtils.setVisibilityIfChanged(contentView, View.GONE);
        ViewUtils.setVisibilityIfChanged(permissionsInfo, View.VISIBLE);
    }

    private void showContent() {
        ViewUtils.setVisibilityIfChanged(permissionsInfo, View.GONE);
        ViewUtils.setVisibilityIfChanged(contentView, View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(int item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * runOnUiThread runs the draw at once when already on the UI thread and posts it otherwise.
     */
    protected void updateList() {
        runOnUiThread(new ListDrawRunnable(this));
    }

    protected ContactListAdapter createAdapter() {
        return new ContactListAdapter(this);
    }

    public void notifyListChanged() {
        runOnUiThread(new NotifyAdapterRunnable(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // menu_search is inflated only into an empty menu; a menu that already holds items is left
        // as it is, and search is wired only if it contains menu_item_search.
        if (menu.size() <= 0) {
            inflateMenu(R.menu.menu_search, menu);
        }

        searchMenuItem = menu.findItem(R.id.menu_item_search);
        if (searchMenuItem != null) {
            setupSearchMenu();
        }

        return true;
    }

    @Override
    public Loader<List<ContactListItem>> onCreateLoader(int id, Bundle args) {
        return ContactListLoader.forAddressBook(this);
    }

    /**
     * The raw LoaderCallbacks signature requires the unchecked cast; the list is stored under lock
     * and then drawn through updateList.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<ContactListItem> list = (List<ContactListItem>) data;
        synchronized (lock) {
            contacts = list;
        }
        updateList();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Swaps in an empty immutable list so the adapter no longer holds the loader's data.
        contacts = Collections.emptyList();
        adapter.setAllContacts(contacts);
    }

    /**
     * The concatenation turns the CharSequence query into a String, giving empty text when there
     * is no search item.
     */
    protected final String getSearchQuery() {
        return "" + (searchMenuItem != null ? ((SearchView) searchMenuItem.getActionView()).getQuery() : "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);

        // Starting in mode 3 means the first setInputModeNone in onResume returns early without
        // logging.
        inputMode = 3;

        // The layout's list must be an IndexListView, or this cast throws ClassCastException.
        listView = (IndexListView) getListView();

        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(new ContactListScrollListener(this));

        adapter = createAdapter();
        setAdapter(adapter);
        adapter.setShowSendMessageEntry(RcsSettings.getInstance().isAlternativeMessagingAvailable());

        // initLoader reuses the loader with this id if it already exists, so its last result can
        // be delivered again to a recreated activity.
        getSupportLoaderManager().initLoader(R.id.loader_activity_contact_list, null, this);

        // The panel's allow button leads to PermissionsRationaleCallback, which asks again or
        // opens app settings.
        permissionsInfo.setAllowListener(new PermissionsRationaleCallback(this));
    }
}
