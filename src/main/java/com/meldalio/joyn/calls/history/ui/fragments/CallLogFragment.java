/*
 * Shows the call history as an expandable list, combining native call log rows with IP call rows
 * when IP calls are supported. Loaders deliver cursors into shared fields. Once both cursors of a
 * pair are present and open, they are merged by date and swapped into the adapter, and a content
 * observer on the merged cursor restarts the loaders on any change. Search text swaps the same
 * loader IDs over to contact-filtered callbacks, and clearing the filter swaps them back.
 * Lifecycle methods gate loading on the phone-state permission, subscribe to the event bus while
 * resumed, and track a multi-select action mode for deleting entries.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.brasavik.rcs.provider.ec.NativeCallLog;
import com.brasavik.rcs.provider.eventlogs.SortCursor;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.EmptyHolderV;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.history.ui.CallLogItemAnimator;
import com.meldalio.joyn.calls.history.ui.adapters.CallLogAdapter;
import com.meldalio.joyn.calls.history.ui.widget.CallInfoBox;
import com.meldalio.joyn.calls.postcall.ui.models.VoiceNoteViewModel;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.UiHelper;
import com.meldalio.joyn.common.ui.BackPressListener;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.common.ui.widget.LoadingWheelView;
import com.meldalio.joyn.common.ui.widget.SwipeTouchListener;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomSearchView;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;
import com.meldalio.joyn.ipcall.IpCallIntents;
import com.meldalio.joyn.ipcall.IpCallNotifier;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallLogFragment extends BasePermissionFragment implements CallLogAdapter.FilterListener,
        CallLogAdapter.ItemActionListener, BackPressListener {
    static String[] projection = new String[]{"_id", "contact","event_type", "audio_mime_type", "video_mime_type", "missed", "rejected", "new", "is_video", "duration", "date", "number_of_messages", "status", "sessionId"};
    @Inject IpCallNotifier ipCallHelper;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private RecyclerViewExpandableItemManager expandableItemManager;
    CallLogAdapter callLogAdapter;
    /**
     * Cursors delivered by the filtered loaders. Both are reset to null when a new filter starts,
     * so the filtered merge waits for two fresh results.
     */
    Cursor filteredNativeCursor;
    Cursor filteredIpCursor;
    @BindView(R.id.call_log_info_box) CallInfoBox infoBox;
    /**
     * Latest unfiltered native call log cursor. It is null until its loader finishes, and null
     * again after each reload.
     */
    Cursor nativeCursor;
    @BindView(R.id.call_log_loading_wheel) LoadingWheelView loadingWheel;
    Cursor ipCursor;
    /**
     * Read from settings in onCreateView, so it is false before the view exists. It decides
     * whether the IP loaders are started and whether filtered native results wait for an IP
     * result.
     */
    boolean ipCallSupported;
    boolean isDualPane;
    /**
     * Set in onCreateOptionsMenu only when the menu has a search item. The scroll listener uses it
     * to hide the keyboard.
     */
    CustomSearchView searchView;
    /**
     * Non-null only while multi-select mode is active. It is set in onCreateActionMode and cleared
     * in onDestroyActionMode, and photo clicks and back presses check it.
     */
    ActionMode actionMode;
    @BindView(R.id.call_log_permissions) PermissionsView permissionsInfo;
    private Unbinder unbinder;
    /**
     * Time of the last accepted redial or title tap. Both share it, so a tap within 1000 ms of
     * either kind is dropped. It starts at 0, so the first tap always passes.
     */
    private long lastClickTime;
    // Callbacks for native call log.
    private LoaderManager.LoaderCallbacks<Cursor> nativeLoaderCallbacks = new CallLogLoaderCallbacks(this);
    // Callbacks for ip call log.
    private LoaderManager.LoaderCallbacks<Cursor> ipLoaderCallbacks = new IpCallLogLoaderCallbacks(this);
    // Callbacks for loading filtered native call log by contact name or phone number.
    private LoaderManager.LoaderCallbacks<Cursor> filteredNativeLoaderCallbacks = new ContactNativeLoaderCallbacks(this);
    // Callbacks for loading filtered ip call log by contact name or phone number.
    private LoaderManager.LoaderCallbacks<Cursor> filteredIpLoaderCallbacks = new ContactIpCallLoaderCallbacks(this);
    /**
     * Created in onCreateView and used to play voice notes when shared info is clicked.
     */
    private VoiceNoteViewModel voiceNoteViewModel;
    @BindView(R.id.call_log_list) RecyclerView recyclerView;

    // Contact name if the number belongs to a known contact, formatted number otherwise
    static String getSearchableName(CallLogFragment fragment, String number) {
        // Called once per call log row by the filtering loader's background work, so each row's
        // number is parsed and looked up again.
        PhoneNumber phoneNumber = PhoneNumber.parse(number);
        if (RcsApplication.getRcsComponent().getContactsService().hasContact(phoneNumber)) {
            // The fragment is used only for its context, to read the last-name ordering
            // preference.
            return RcsApplication.getRcsComponent().getContactsService().getDisplayName(phoneNumber, JoynPreferences.isContactsOrderLastName(fragment.getContext()));
        }
        return RcsApplication.getRcsComponent().getContactsService().formatNumber(phoneNumber);
    }

    /**
     * Both loader pairs use these two loader IDs, so restarting with the filtered callbacks
     * replaces the unfiltered ones, and the reverse. The native loader is skipped in SIM-agnostic
     * mode, and the IP loader is skipped when IP calls are unsupported.
     */
    private void restartLoaders(Bundle args,
                                LoaderManager.LoaderCallbacks<Cursor> nativeLoaderCallbacks,
                                LoaderManager.LoaderCallbacks<Cursor> ipLoaderCallbacks) {
        if (!RcsSettings.getInstance().isSimAgnosticMode()) {
            getLoaderManager().restartLoader(R.id.loader_fragment_call_log_calls, args, nativeLoaderCallbacks);
        }
        if (ipCallSupported) {
            getLoaderManager().restartLoader(R.id.loader_fragment_call_log_ip_calls, args, ipLoaderCallbacks);
        }
    }

    public static CallLogFragment newInstance() {
        return new CallLogFragment();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_call_log;
    }

    private void showPermissionsInfo() {
        ViewUtils.setVisibilityIfChanged(recyclerView, View.GONE);
        ViewUtils.setVisibilityIfChanged(permissionsInfo, View.VISIBLE);
    }

    // Shows native and IP call logs merged by date once both cursors are loaded
    static void showMergedCallLogs(CallLogFragment fragment) {
        // If either cursor is missing or closed, the adapter is left unchanged. The list updates
        // only once both sides have delivered open cursors.
        if (fragment.nativeCursor != null && !fragment.nativeCursor.isClosed() && fragment.ipCursor != null && !fragment.ipCursor.isClosed()) {
            Cursor cursor = new SortCursor(new Cursor[]{fragment.nativeCursor, fragment.ipCursor}, "date", 1, false);
            // The observer's handler is bound to the calling thread's looper. Any change reported
            // on the merged cursor calls reloadCallLogs, which nulls both cursors and restarts the
            // loaders.
            cursor.registerContentObserver(new CallLogObserver(fragment, new Handler()));
            fragment.callLogAdapter.swapCursor(cursor);
            // This is the only place that hides the loading wheel, which a permission grant shows
            // again.
            ViewUtils.setVisibilityIfChanged(fragment.loadingWheel, View.GONE);
        }
    }

    void showCallLogList() {
        ViewUtils.setVisibilityIfChanged(permissionsInfo, View.GONE);
        ViewUtils.setVisibilityIfChanged(recyclerView, View.VISIBLE);
    }

    private static void markCallsAsSeen() {
        if (RcsApplication.getInstance() != null) {
            IntentLauncher.cancelMissedCallsNotification(RcsApplication.getInstance());
            NativeCallLog.markNewCallsAsOld(RcsApplication.getInstance());
        }
    }

    /**
     * Reload call logs
     */
    final void reloadCallLogs() {
        // Both cursors are cleared first, so the merge waits for two fresh results instead of
        // pairing a new cursor with an old one.
        nativeCursor = null;
        ipCursor = null;
        // getLoaderManager needs the fragment to be attached, so a reload while detached does
        // nothing.
        if (getActivity() != null) {
            restartLoaders(null, nativeLoaderCallbacks, ipLoaderCallbacks);
        }
    }

    // Shows filtered native and IP call logs merged by date once both cursors are loaded
    static void showMergedFilteredCallLogs(CallLogFragment fragment) {
        // Uses the same both-present-and-open rule as the unfiltered merge. No content observer is
        // registered here, and the loading wheel is left as it is.
        if (fragment.filteredNativeCursor != null && !fragment.filteredNativeCursor.isClosed() && fragment.filteredIpCursor != null && !fragment.filteredIpCursor.isClosed()) {
            SortCursor cursor = new SortCursor(new Cursor[]{fragment.filteredNativeCursor, fragment.filteredIpCursor}, "date", 1, false);
            fragment.callLogAdapter.swapCursor(cursor);
        }
    }

    @Override public final void onFilterCleared() {
        // Reload call logs using loaders i.e get normal cursors
        reloadCallLogs();
    }

    @Override public final void onUndoClick(int groupPosition) {
        int childCount = callLogAdapter.getChildCount(groupPosition);
        // The loop stops before the last child (the redial row). With 3 children, the deletes of
        // positions 0 and 1 are cancelled, then the group's own.
        for (int childPosition = 0; childPosition < childCount - 1; childPosition++) {
            callLogAdapter.cancelDelete(callLogAdapter.getChildId(groupPosition, childPosition));
        }
        callLogAdapter.cancelDelete(callLogAdapter.getGroupId(groupPosition));
    }

    @Override public final void onFilterChanged(String queryText) {
        // Load call logs by contact
        Bundle args = new Bundle(1);
        // The filtered callbacks' onCreateLoader reads this key back to get the search text.
        args.putString("extraContactFilter", queryText);
        // Filter current call logs
        filteredNativeCursor = null;
        filteredIpCursor = null;
        if (getActivity() != null) {
            restartLoaders(args, filteredNativeLoaderCallbacks, filteredIpLoaderCallbacks);
        }
    }

    @Override public final void onContactPhotoClick(String instanceNumber, CharSequence contactName, ImageView avatarImageView) {
        if (actionMode != null || PhoneNumber.parse(instanceNumber).isPrivate()) {
            /* In multiple selection mode OR number is private: ignore click to open contact details */
            Timber.d("In multiple selection mode OR number is private: ignore click to open contact details");
        } else {
            ContactProfileActivity.startWithTransition(getActivity(), contactName.toString(), avatarImageView);
        }
    }

    @Override public final void onSharedInfoClick(String contactNumber, String sessionId, HistoryId historyId) {
        voiceNoteViewModel.playVoiceNote(contactNumber, historyId, sessionId);
    }

    @Override public final void onRedialClick(String number, boolean isVideoCall) {
        // Example: an accepted tap at 5000 ms sets lastClickTime. A tap at 5800 ms is dropped (800
        // ≤ 1000), and one at 6100 ms passes (1100 > 1000).
        if ((System.currentTimeMillis() - lastClickTime) <= 1000) return;
        lastClickTime = System.currentTimeMillis();
        // Dialing is posted to this thread's looper, so it runs after the current click handling
        // returns.
        new Handler().post(new DialNumberRunnable(this, number, isVideoCall));
    }

    @Override public final void onVideoCallClick(String phoneNumber) {
        // Unlike redial and title taps, video call taps are not debounced.
        startActivity(IpCallIntents.createVideoCallIntent(getActivity(), PhoneNumber.parse(phoneNumber)));
    }

    /**
     * Scroll to top
     */
    public final void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    @Override public final void onTitleClick(String number) {
        if ((System.currentTimeMillis() - lastClickTime) <= 1000) return;
        lastClickTime = System.currentTimeMillis();
        // Shares lastClickTime with onRedialClick, so a title tap right after a redial tap is also
        // dropped. The call is posted the same deferred way.
        new Handler().post(new DirectCallRunnable(this, number));
    }

    @Override public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_item_delete) {
            callLogAdapter.deleteSelected();
            actionMode.finish();
            return true;
        } else {
            return super.onActionItemClicked(actionMode, menuItem);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) getActivity().setTitle(R.string.call_log);
    }

    @Override public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Timber.i("onActivityResult: requestCode: %1$s, resultCode: %2$s", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent ends handling for every request code except 1, whose result carries no intent.
        if (data == null && 1 != requestCode) {
            Timber.i("Unable do handle activity result: intent is null");
            return;
        }
        // Only request code 1 with RESULT_OK has any effect here. Other results just pass through
        // to super.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                EventBus.getDefault().post(new EmptyHolderV());
                Toast.makeText(getActivity(), R.string.app_defined_as_default_calls_app, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override public boolean onBackPressed() {
        // Returning true consumes the back press, so it closes multi-select instead of leaving the
        // screen.
        if (actionMode != null) {
            actionMode.finish();
            return true;
        } else {
            return false;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so ipCallHelper is set before the base class's
        // setup runs.
        RcsApplication.getRcsComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        inflateMenu(R.menu.menu_call_log_action_mode, menu, mode.getMenuInflater());
        // Storing the mode is what marks multi-select as active for onContactPhotoClick and
        // onBackPressed.
        actionMode = mode;
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflateMenu(R.menu.menu_call_log_history, menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        // The search item may be absent from the inflated menu. In that case searchView stays null
        // and the scroll listener skips the keyboard step.
        if (searchItem != null) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.frag_direct_call_header);
            searchView = (CustomSearchView) searchItem.getActionView();
            searchView.setIconifiedByDefault(false);

            // Listener for query text
            searchView.setOnQueryTextListener(new SearchQueryListener(this, fragment));
            // Listener for close search
            searchItem.setOnActionExpandListener(new SearchExpandListener(this, fragment));
        }
    }

    @NonNull @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CallLogItemAnimator animator;
        // Binding right after inflation fills the @BindView fields, which everything below relies
        // on.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // The view model is scoped to this fragment. Its status updates go to a VoiceNoteObserver
        // for as long as this fragment's lifecycle allows.
        voiceNoteViewModel = ViewModelProviders.of(this).get(VoiceNoteViewModel.class);
        voiceNoteViewModel.getStatusLiveData().observe(this, new VoiceNoteObserver(this));

        isDualPane = CallHelper.canPlaceCall(getActivity());
        // Init ip call support status
        ipCallSupported = RcsSettings.getInstance().isIPCallSupported();

        // Restores the expansion state saved under the same key in onSaveInstanceState. It is null
        // on a first creation.
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable("RecyclerViewExpandableItemManager") : null;

        // expandable item manager
        expandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        layoutManager = new LinearLayoutManager(getActivity());
        com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);

        mRecyclerViewTouchActionGuardManager.setEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_direct_call, recyclerView, false);
        // adapter
        callLogAdapter = new CallLogAdapter(getActivity(), this, this, expandableItemManager, headerView);
        // The recycler view gets the wrapped adapter, while callLogAdapter is kept for direct use.
        // onDestroyView walks and releases this wrapper chain.
        adapter = expandableItemManager.createWrappedAdapter(callLogAdapter);
        animator = new CallLogItemAnimator();
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);
        // No off-screen views are cached, so rows that scroll back into view are rebound.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.addOnScrollListener(new CallLogScrollListener(this));
        recyclerView.addOnItemTouchListener(new SwipeTouchListener(getContext(), new CallLogActionModeCallback(this)));
        ViewCompat.setNestedScrollingEnabled(recyclerView, isNestedScrollingContentEnabled());

        if (!isNestedScrollingContentEnabled()) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), UiHelper.getActionBarSize(getContext()));
        }

        mRecyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
        expandableItemManager.attachRecyclerView(recyclerView);
        infoBox.setCompanionView(recyclerView);
        infoBox.setOnDismissListener(new SwipeDismissListener(this));

        // On a fresh start, initLoader reuses or creates the loaders. After a restore,
        // reloadCallLogs restarts them with fresh cursors. onResume reloads again whenever the
        // phone-state permission is granted.
        if (savedInstanceState == null) {
            // Load call logs
            if (!RcsSettings.getInstance().isSimAgnosticMode()) {
                getLoaderManager().initLoader(R.id.loader_fragment_call_log_calls, null, nativeLoaderCallbacks);
            }
            if (ipCallSupported) {
                getLoaderManager().initLoader(R.id.loader_fragment_call_log_ip_calls, null, ipLoaderCallbacks);
            }
        } else {
            // Reload call logs
            reloadCallLogs();
        }
        permissionsInfo.setAllowListener(new PhoneStatePermissionListener(this));
        return view;
    }

    @Override public void onDestroyActionMode(ActionMode actionMode) {
        super.onDestroyActionMode(actionMode);
        // Clears both the adapter's mode and the field, which ends the multi-select checks
        // elsewhere.
        callLogAdapter.setActionMode(null);
        this.actionMode = null;
    }

    @Override public void onDestroyView() {
        // Release order is the expandable manager first, then the recycler view's animator and
        // adapter, then each wrapper in the adapter chain.
        if (expandableItemManager != null) {
            expandableItemManager.release();
            expandableItemManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (this.adapter != null) {
            // Release every wrapper adapter in the chain
            RecyclerView.Adapter wrapped = this.adapter;
            while (wrapped instanceof com.h6ah4i.android.widget.advrecyclerview.utils.BaseWrapperAdapter) {
                com.h6ah4i.android.widget.advrecyclerview.utils.BaseWrapperAdapter wrapperAdapter = (com.h6ah4i.android.widget.advrecyclerview.utils.BaseWrapperAdapter) wrapped;
                // The inner adapter is read before release so the loop can continue down the
                // chain. It stops at the first adapter that is not a wrapper, and that one is not
                // released.
                wrapped = wrapperAdapter.getWrappedAdapter();
                wrapperAdapter.release();
            }
            this.adapter = null;
        }

        this.layoutManager = null;

        super.onDestroyView();
        // Unbinding after super nulls the bound view fields. A second unbind throws
        // IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Delivered on the main thread. onResume registers this subscriber and onPause unregisters it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImsRegistration(FlagValue connected) {
        Timber.d("handleImsConnected: %1$s", connected.empty);
        // The adapter is null before onCreateView. Otherwise every row is rebound.
        if (callLogAdapter != null) {
            callLogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusUtils.unregisterSubscriber(this);
        if (callLogAdapter != null) {
            // Pending deletes are flushed whenever the fragment pauses, just as they are on each
            // scroll state change.
            callLogAdapter.flushDeletes();
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionUtils.allGranted(permissions, grantResults)) {
            reloadCallLogs();
            showCallLogList();
            // The wheel is shown after the reload starts and is hidden again by
            // showMergedCallLogs.
            ViewUtils.setVisibilityIfChanged(loadingWheel, View.VISIBLE);
        } else {
            showPermissionsInfo();
        }
    }

    @Override public void onResume() {
        super.onResume();
        EventBusUtils.registerSubscriber(this);
        infoBox.refreshVisibility();
        // Check permissions
        if (isPermissionsGranted(Manifest.permission.READ_PHONE_STATE)) {
            // Reload call logs only if the permission is granted
            reloadCallLogs();
            showCallLogList();
        } else {
            showPermissionsInfo();
        }
        // Mark calls as seen
        if (isVisible() && getUserVisibleHint()) markCallsAsSeen();
        // Runs on every resume, so a changed contact ordering preference reaches the adapter.
        callLogAdapter.setPreferContactName(JoynPreferences.isContactsOrderLastName(getContext()));
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (expandableItemManager != null) {
            // This key must match the one read in onCreateView.
            outState.putParcelable("RecyclerViewExpandableItemManager", expandableItemManager.getSavedState());
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible clears missed-call notifications and marks new calls as old. The IP
        // steps run only when ipCallSupported is true, and it stays false until onCreateView has
        // run.
        if (isVisibleToUser) {
            markCallsAsSeen();
            if (ipCallSupported) {
                IPCall.getInstance().markNewCallsAsOld();
                ipCallHelper.clearMissedCallNotifications();
            }
        }
    }
}
