/*
 * Shows message threads from a cursor loader in a list, and lets subclasses set the query's
 * selection, the broadcast actions and the menu handling. onActivityCreated starts the loader with
 * id loader_fragment_messaging_threads. onCreateLoader picks the convergent or the plain threads
 * URI, and onLoadFinished gives the cursor to the adapter, filtered by the current search text.
 * Broadcasts, contact-group events, granted permissions and onResume all lead to reloadLoader,
 * which restarts that loader only once it exists. Action mode switches the adapter to activatable
 * rows, and the checked count sets the mode's title.
 */
package com.meldalio.joyn.messaging.history.ui.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.brasavik.rcs.provider.xms.XMSManager;
import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.BackPressListener;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.common.ui.widget.CustomListView;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomSearchView;
import com.meldalio.joyn.contacts.ContactIdGroups;
import com.meldalio.joyn.messaging.history.HistoryCursorLoader;
import com.meldalio.joyn.messaging.history.ui.adapters.HistoryAdapter;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MessagingThreadsFragment extends BasePermissionFragment implements LoaderManager.LoaderCallbacks, BackPressListener {

    @BindView(R.id.history_list)
    protected CustomListView     listView;
    protected AdapterView.OnItemLongClickListener itemLongClickListener;
    protected AdapterView.OnItemClickListener     itemClickListener;
    protected CustomListView.QuickReturnListener  scrollListener;
    private BroadcastReceiver        receiver;
    public HistoryAdapter          adapter;
    protected ActionMode             actionMode;
    protected CustomSearchView searchView;
    protected MenuItem         searchItem;
    private Unbinder           unbinder;
    private HistoryCursorLoader historyLoader;

    /**
     * Returns true only when the id was consumed. onOptionsItemSelected and onActionItemClicked
     * both stop delegating on true, and the action mode is then finished.
     */
    protected boolean handleMenuItem(final int id) {
        if (id == R.id.menu_item_search) {
            getActivity().onSearchRequested();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Called once for each checked position from onPrepareActionMode, which ignores the return
     * value.
     */
    protected boolean prepareMenuItem(Menu menu, int position) {
        return false;
    }

    protected void handleBroadcast(final Intent intent) {
        final String intentAction = intent.getAction();
        // Without an activity, getActivity() inside refreshThreadsOnUi would be null, so the
        // intent is dropped.
        if (null == getActivity()) {
            Timber.d("No activity attached");
            return;
        }
        // Convergent messaging finishing both redraws the rows and re-runs the query; a display
        // preference change only redraws the adapter.
        if ("com.meldalio.joyn.intent.action.ACTION_CONVERGENT_MESSAGING_FINISHED".equals(intentAction)) {
            refreshThreadsOnUi();
            reloadLoader();
        } else if ("com.meldalio.joyn.intent.action.DISPLAY_PREFERENCES_CHANGED".equals(intentAction)) {
            refreshThreadsOnUi();
        }
    }

    private void refreshThreadsOnUi() {
        // Goes through runOnUiThread so the adapter is touched on the UI thread, whichever thread
        // calls this.
        getActivity().runOnUiThread(new AdapterRefreshRunnable(this));
    }

    /**
     * Hook run in onActivityCreated just before initLoader, so a subclass can set up state that
     * onCreateLoader reads.
     */
    protected void prepareLoading() {}

    /**
     * Filter for the activity-wide registration in onStart. It is empty by default, so that
     * registration receives nothing unless a subclass adds actions.
     */
    @NonNull
    protected IntentFilter createReceiverFilter() {
        return new IntentFilter();
    }

    // Restarts the threads loader only once it has been initialised.
    private void reloadLoader() {
        // getLoader returns null before initLoader has run, so early calls are skipped and
        // onActivityCreated creates the loader instead.
        final Loader loader = getLoaderManager().getLoader(R.id.loader_fragment_messaging_threads);
        if (loader != null) {
            getLoaderManager().restartLoader(R.id.loader_fragment_messaging_threads, null, this);
        }
    }

    public final void onViewStateChanged(final int viewState) {
        // Only viewState 1 hides the keyboard and clears focus on the search view; other values do
        // nothing.
        if (searchView != null && viewState == 1) {
            ViewUtils.hideKeyboardAndFocus(searchView, null);
        }
    }

    /**
     * A null selection builds the loader with no filter clause.
     */
    protected String getSelection() {
        return null;
    }

    @NonNull
    protected Uri getThreadsUri() {
        RcsSettings settings = RcsSettings.getInstance();
        // The convergent URI needs both alternative messaging to be available and READ_SMS to be
        // granted; otherwise the plain threads URI is used.
        if (settings.isAlternativeMessagingAvailable() && AppUtils.hasPermissions(getContext(), Manifest.permission.READ_SMS)) {
            return RichMessagingThreads.Convergent.CONTENT_URI;
        } else {
            return RichMessagingThreads.CONTENT_URI;
        }
    }

    public final void syncAndReload() {
        // Checks the XMS database sync first and then restarts the loader; the restart does
        // nothing before the loader exists.
        XMSManager.getInstance().checkXmsDatabaseSynchronization();
        reloadLoader();
    }

    public final void scrollToTop() {
        listView.smoothScrollToPosition(0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_history;
    }


    @Override
    public final boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
        if (handleMenuItem(menuItem.getItemId())) {
            actionMode.finish();
            return true;
        } return super.onActionItemClicked(actionMode, menuItem);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareLoading();
        // Same id that reloadLoader looks up and restarts.
        getLoaderManager().initLoader(R.id.loader_fragment_messaging_threads, null, this);
    }

    @Override
    public boolean onBackPressed() {
        if (actionMode != null) {
            actionMode.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // The long-click listener is detached while the mode is active and reattached in
        // onDestroyActionMode.
        listView.setItemsCanFocus(false);
        listView.setOnItemLongClickListener(null);
        adapter.setActivatable(true);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Uri baseUri = getThreadsUri();
        String selection = getSelection();
        String[] projection = RichMessagingThreads.DEFAULT_PROJECTION;
        // Kept so that onPause can call requestReload on the current loader.
        historyLoader = new HistoryCursorLoader(getActivity(), baseUri, projection, selection);
        return historyLoader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each missing piece returns early, so searchItem can be set while searchView stays null.
        if (menu == null) {
            return;
        }
        final MenuItem menuItem = menu.findItem(R.id.menu_item_search);
        if (menuItem == null) {
            return;
        }
        searchItem = menuItem;

        MenuItemCompat.setOnActionExpandListener(menuItem, new SearchActionExpandListener(this));

        searchView = (CustomSearchView) menuItem.getActionView();
        if (searchView == null) {
            return;
        }
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Must bind before listView is used below; the unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this,v);

        adapter = new HistoryAdapter(getActivity());
        listView.setEmptyView(v.findViewById(R.id.emptyListText));
        listView.setAdapter(adapter);
        listView.setViewListener(adapter);
        // These listener fields must be set by a subclass before onCreateView runs; a null one
        // leaves the list with no listener.
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setQuickReturnListener(scrollListener);
        return v;
    }

    @Override
    public void onDestroy() {
        // The adapter is null if onCreateView never ran.
        if (adapter != null) {
            adapter.releaseInflater();
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyActionMode(final ActionMode actionMode) {
        super.onDestroyActionMode(actionMode);
        // Clears the choices, unchecks every position and invalidates the views so rows redraw
        // unchecked; the choice mode itself is cleared in a later post.
        listView.clearChoices();
        adapter.setActivatable(false);
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, false);
        }
        listView.invalidateViews();
        listView.post(new ClearChoiceModeRunnable(this));
        listView.setOnItemLongClickListener(itemLongClickListener);
        // Clearing this lets onBackPressed return false again.
        this.actionMode = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventContactList(final ContactIdGroups cg) {
        refreshThreadsOnUi();
        reloadLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // The filter is the search query while the search item is expanded and null otherwise.
        // Appending "" turns the CharSequence into a String. For example, an expanded search with
        // "an" gives "an", and a collapsed one gives null.
        String filter = (searchItem != null && searchItem.isActionViewExpanded() ? ((SearchView) searchItem.getActionView()).getQuery() + "" : null);
        adapter.changeCursorWithQuery(cursor, filter);
    }

    @Override
    public void onLoaderReset(Loader arg0) {
        // Drops the adapter's cursor when the loader's data is reset.
        adapter.clearCursor();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        return handleMenuItem(menuItem.getItemId()) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (historyLoader != null) {
            // Asks the loader to reload and writes out the adapter's pending deletes before the
            // fragment leaves the foreground.
            historyLoader.requestReload();
        }
        adapter.flushPendingDeletes();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        super.onPrepareActionMode(actionMode, menu);

        // Only entries whose value is true are counted, because unchecked positions can stay in
        // the array with false.
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        int count = 0;
        if (checkedPositions != null) {
            for (int i = 0; i < checkedPositions.size(); i++) {
                boolean isSelected = checkedPositions.valueAt(i);
                if (isSelected) {
                    int position = checkedPositions.keyAt(i);
                    count++;
                    prepareMenuItem(menu, position);
                }
            }
        }

        // With nothing checked the mode finishes. Otherwise the title reads checked/total; for
        // example, 3 of 20 rows gives "3/20".
        if (count == 0) {
            actionMode.finish();
            return true;
        } else {
            actionMode.setTitle(String.format("%1$s/%2$s", count, listView.getCount()));
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {

        // Reloads only if every requested permission was granted. A READ_SMS grant can switch
        // getThreadsUri to the convergent URI.
        if (PermissionUtils.allGranted(permissions, grantResults)) {
            reloadLoader();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        XMSManager.getInstance().checkXmsDatabaseSynchronization();
        // Skips the restart while a loader is already running.
        if (!getLoaderManager().hasRunningLoaders()) {
            reloadLoader();
        }

        adapter.setGroupMode(JoynPreferences.isContactsOrderLastName(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();

        // One receiver is registered twice: locally for two actions, and activity-wide with
        // createReceiverFilter. onStop unregisters both.
        receiver = new ThreadsBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver,
                new IntentFilter() {{
                    addAction("com.meldalio.joyn.intent.action.DISPLAY_PREFERENCES_CHANGED");
                    addAction("com.meldalio.joyn.intent.action.ACTION_CONVERGENT_MESSAGING_FINISHED");
                }});
        getActivity().registerReceiver(receiver, createReceiverFilter());

        // The check avoids EventBus's exception on a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            // Unregistering the activity-wide receiver throws IllegalArgumentException if it is
            // not registered, so that case is only logged.
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (final IllegalArgumentException e) {
                Timber.w("Receiver not registered");
            }
        }
        EventBus.getDefault().unregister(this);
    }
}
