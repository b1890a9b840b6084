/*
 * Shows the messaging history list, opens the chosen thread on tap, and offers a long-press action
 * mode for deleting rows or leaving group chats. Deletes are not immediate: each checked row gets
 * an undo action from the adapter, and the messaging API is called only when that action's
 * onUndoExpired runs after the row's removal animation. A status box above the list is driven by
 * reloadLoader, which runs on resume, on the subscribed bus events and on airplane-mode or
 * connectivity broadcasts. Its click handlers need abActivity, which onAttach requires to be a
 * CustomABActivity.
 */
package com.meldalio.joyn.messaging.history.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.DatabaseUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.joyn.ConfigFlag;
import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.UiHelper;
import com.meldalio.joyn.common.ui.RcsAccessChecker;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.rcs.ChatInfoUpdatedEvent;
import com.meldalio.joyn.messaging.chat.ui.activities.BroadcastActivity;
import com.meldalio.joyn.messaging.history.ui.adapters.HistoryAdapter;
import com.meldalio.joyn.messaging.history.ui.widget.HistoryInfoBox;
import com.meldalio.joyn.multiclient.ClientActiveEvent;
import com.meldalio.joyn.multiclient.ClientInactiveEvent;
import com.meldalio.joyn.multiclient.DefaultDialerChangedEvent;
import com.meldalio.joyn.multiclient.DefaultSmsChangedEvent;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.utils.NetworkUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public class HistoryFragment extends MessagingThreadsFragment implements AbsListView.OnScrollListener {

    /**
     * Request code for the default SMS app prompt started from the info box; onActivityResult lets
     * only this code through with a null Intent.
     */
    private static final int DEFAULT_SMS_APP_REQ_CODE = 1;

    @Inject
    ChatManager chatManager;

    @Inject
    MessagingApi chatUtils;

    @Inject
    MessagingApi3 chatActions;

    @Inject
    ContactBlockingManager contactsProvider;

    @Inject
    MultiClientController multiClientController;

    /**
     * Set in onAttach; reloadLoader's click handlers reach the activity controller through it.
     */
    CustomABActivity abActivity;

    @Inject
    ChatNotificationManager notificationManager;

    /**
     * Null when the inflated layout has no history_info view, and reloadLoader then does nothing.
     */
    HistoryInfoBox infoBox;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RcsApplication.getRcsComponent().inject(this);
        // A long press starts multi-select only when no action mode is active; it checks the
        // pressed row and makes this fragment the action mode callback. Returning true consumes
        // the press so it does not also count as a click.
        itemLongClickListener = (parent, view, position, id) -> {
            if (actionMode == null) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setItemChecked(position, true);
                actionMode = ((AppCompatActivity)getActivity())
                        .startSupportActionMode(HistoryFragment.this);
            }
            return true;
        };
        // Outside action mode a tap opens the thread; inside it, the list's multiple-choice mode
        // toggles the row and invalidate re-runs menu preparation for the new selection.
        itemClickListener = (parent, view, position, id) -> {
            if (actionMode == null) {
                openThread(position);
            } else {
                actionMode.invalidate();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        listView.setOnScrollListener(this);

        infoBox = v.findViewById(R.id.history_info);
        if (infoBox != null) {
            // Every dismissal hides the box, and the type decides the follow-up. Type 8 records
            // that the SMS integration box was dismissed and, on devices that support xMS, asks to
            // become the default SMS app, with the result handled in onActivityResult. Type 7
            // records the airplane-mode dismissal so reloadLoader stops showing it. Other types
            // are only hidden.
            infoBox.setOnDismissListener(view -> {
                
                infoBox.dismiss();
                if (((HistoryInfoBox)view).getType() == 8) {
                    JoynPreferences.setSmsIntegrationInfoDismissed(getContext(), true);
                    if (!DeviceUtils.isXmsSupported()) {
                        Timber.w("Default messaging app change on a SIM-less device!");
    
                    } else {
                        startActivityForResult(IntentFactory.newDefaultSmsAppIntent(getActivity()), DEFAULT_SMS_APP_REQ_CODE);
                    }

                } else if (((HistoryInfoBox)view).getType() == 7) {
                    JoynPreferences.setAirplaneModeInfoDismissed(getContext(), true);
                }
            });// setOnDismissListener

            infoBox.setListView(listView);
        }

        ImageView img = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(img, params);

        // When nested scrolling is off, the bottom padding is replaced with the action bar height
        // while the other three sides keep their padding.
        boolean nestedScrollingEnabled = isNestedScrollingContentEnabled();
        ViewCompat.setNestedScrollingEnabled(listView, nestedScrollingEnabled);
        if (!nestedScrollingEnabled) {
            int bottomPadding = UiHelper.getActionBarSize(getContext());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
        }

        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host fails here at attach time rather than later inside an info box click
        // handler.
        if (activity instanceof CustomABActivity) {
            abActivity = (CustomABActivity)activity;
        } else {
            throw new ClassCastException("Activity must extends " + CustomABActivity.class + ".");
        }
    }

    /**
     * Sticky, so a ConfigFlag posted before this subscriber registered is still delivered and
     * refreshes the box.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventRcsServiceActivation(ConfigFlag evt) {
        reloadLoader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMultiClientDefault(ClientInactiveEvent evt) {
        reloadLoader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMultiClientDefault(ClientActiveEvent evt) {
        reloadLoader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMultiClientDefault(DefaultSmsChangedEvent evt) {
        reloadLoader();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMultiClientDefault(DefaultDialerChangedEvent evt) {
        reloadLoader();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputes the box on each return, for example after the app settings screen opened by
        // the permission handler, whose click does not reload by itself.
        reloadLoader();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);

        MenuInflater inflater = mode.getMenuInflater();
        inflateMenu(R.menu.menu_history_action_mode, menu, inflater);

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflateMenu(R.menu.menu_search, menu, inflater);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void prepareLoading() {
        getActivity().setTitle(R.string.history_header);
    }

    /**
     * Returns true only when it hides the leave-group item. It hides the item for one-to-one or
     * broadcast rows and for closed group chats. It returns false when there is no menu, no such
     * item, the item is already hidden, or the row is an open group chat.
     */
    @Override
    protected boolean prepareMenuItem(Menu menu, int position) {
        if (menu == null) {
            return false;
        }

        MenuItem item = menu.findItem(R.id.menu_item_group_chat_leave);
        if (item != null) {
            if (!item.isVisible()) {
                return false;
            }

            if (!adapter.isGroupChat(position)) {
                item.setVisible(false);
                return true;

            } else if (adapter.isChatClosed(position)) {
                item.setVisible(false);
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean handleMenuItem(int menuItemId) {
        // Section rows are checked first because they also answer to isGroupChat and the other
        // type checks, as openThread relies on. Taking them first makes them delete one history
        // entry rather than the whole chat. Rows that match none of the types are skipped.
        if (menuItemId == R.id.menu_item_delete) {
            SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
            if (checkedItems != null) {
                for (int i = 0; i < checkedItems.size(); i++) {
                    // Get selected item position
                    if (checkedItems.valueAt(i)) {
                        int position = checkedItems.keyAt(i);
                        View view = ViewUtils.getListItemView(position, listView);
                        String chatId = adapter.getChatId(position);
                        
                        // The entry's chat id is rebuilt from the row's history type and chat id
                        // with 0 as the third argument.
                        if (adapter.isSectionAt(position)) {
                            adapter.showUndo(position, view,
                                    new MessageUndoAction(view, ChatIdFactory.createChatId(adapter.getHistoryType(position), chatId, 0),
                                            adapter.getChatMessage(position)));

                        } else if (adapter.isGroupChat(position)) {
                            adapter.showUndo(position, view,
                                    new ChatUndoAction(view, ChatIdFactory.groupChatId(chatId)));

                        } else if (adapter.isSingleChat(position)) {
                            adapter.showUndo(position, view,
                                    new ChatUndoAction(view, ChatIdFactory.singleChatId(chatId)));

                        } else if (adapter.isBroadcast(position)) {
                            adapter.showUndo(position, view,
                                    new ChatUndoAction(view, ChatIdFactory.broadcastChatId(chatId)));
                        }
                    }
                }
            }
            return true;
        }

        if (menuItemId == R.id.menu_item_group_chat_leave) {

            // Every checked row with a non-empty chat id is wrapped as a group chat id. If none
            // qualify, no dialog is shown and the item is still consumed.
            SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
            if (checkedItems != null) {
                final List<ChatId> chatIds = new ArrayList<>();
                for (int i = 0; i < checkedItems.size(); i++) {
                    // Get selected item position
                    int position = checkedItems.keyAt(i);
                    String chatId = adapter.getChatId(position);
                    if (!checkedItems.valueAt(i)) {
                        continue;
                    }
                    if (!StringUtils.isEmpty(chatId)) {
                        chatIds.add(ChatIdFactory.groupChatId(chatId));
                    }
                }

                if (chatIds.isEmpty()) {
                    return true;
                }

                new ConfirmDialog.Builder(getActivity())
                        .setTitle(R.string.group_chat_dialog_close_title)
                        .setSubtitle(R.string.group_chat_dialog_close_alert_message)
                        .setButtonOneText(R.string.group_chat_dialog_close_btn_ok)
                        .setButtonTwoText(R.string.group_chat_dialog_close_btn_skip)
                        .setListener((dialog, which) -> {
                            // Chats are left only on the positive button; any other button closes
                            // the dialog with no effect.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                for (ChatId chatId : chatIds) {
                                    closeChat(chatId);
                                }
                            }
                        }).create().show();
            }

            return true;
        }

        // Items not handled above go to the parent class.
        return super.handleMenuItem(menuItemId);
    }

    protected void openThread(int position) {
        // Only section rows carry a history id, taken from their message when it is not null. The
        // id is passed so the opened thread can scroll to that entry; for plain thread rows it
        // stays null.
        HistoryId historyId = null;
        if (adapter.isSectionAt(position)) {
            ChatMessage message = adapter.getChatMessage(position);
            if (message != null) {
                historyId = message.getHistoryId();
            }
        }

        Intent intent = null;

        if (adapter.isGroupChat(position)) {
            ChatId chatId = ChatIdFactory.groupChatId(adapter.getChatId(position));
            String subject = MessagingApi.getSubject(chatId);

            Timber.v("Open group chat activity for group chat: %1$s - %2$s", chatId, subject);
            intent = ChatIntents.createGroupChatIntent(getActivity(), chatId.peer, subject, historyId);

        } else if (adapter.isSingleChat(position)) {
            String contact = adapter.getContact(position);
            intent = ChatIntents.createOne2OneChatIntent(getActivity(), contact, true);
            // The one-to-one intent carries the history id as an extra, which may be null.
            intent.putExtra("autoScrollToPosition", historyId);

        } else if (adapter.isBroadcast(position)) {
            intent = BroadcastActivity.createIntent(getActivity(), adapter.getChatId(position), historyId);

        } else {
            return;
        }
        getActivity().startActivity(intent);
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Timber.d("BroadcastReceiver: %1$s", action);

        // Both actions are added by createReceiverFilter, so network changes refresh the
        // airplane-mode box; they stop here and do not reach the parent handler.
        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            reloadLoader();
            return;
        }

        super.handleBroadcast(intent);
    }

    @Override
    protected @NonNull IntentFilter createReceiverFilter() {
        IntentFilter filter = super.createReceiverFilter();

        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    @Override
    protected String getSelection() {
        // Builds the loader selection as an IN clause on th_id over the blocked contacts, with the
        // flag argument set to true.
        return DatabaseUtils.compileInClause("th_id", ContactBlockingManager.getBlockedContacts(), true);
    }

    /**
     * Chooses the status box by priority, stopping at the first match. The order is: multi-client
     * service available (6); RCS inactive with terms not accepted (9), account reset by the user
     * (10), or otherwise (5); RCS active but READ_PHONE_STATE missing (5 with a permission
     * handler); airplane mode (7); SMS integration (8); otherwise the box is hidden. For example,
     * with RCS active, the permission granted, no active network, airplane mode on and no prior
     * dismissal, type 7 is shown and the SMS check is never reached.
     */
    final void reloadLoader() {
        if (infoBox == null) {
            return;
        }
        
        if (multiClientController.isServiceAvailable()) {
            infoBox.show(6);
            // Most click handlers rerun this method after their action so the box reflects the new
            // state.
            infoBox.setOnClickListener(view -> {
                multiClientController.showMultiClientDialog(getActivity());
                reloadLoader();
            });
            return;
        }

        abActivity.getActivityController();
        boolean rcsServiceActivated = RcsAccessChecker.isRcsServiceActive();
        if (!rcsServiceActivated) {
            if (!RcsSettings.getInstance().isProvisioningTermsAccepted()) {
                infoBox.show(9);
                infoBox.setOnClickListener(view -> {
                    abActivity.getActivityController().showTermsAndConditions();
                    reloadLoader();
                });
                return;
            }

            boolean resetByUser = RcsSettings.getInstance().isAccountResetByEndUser();
            if (resetByUser) {
                infoBox.show(10);
                infoBox.setOnClickListener(view -> {
                    abActivity.getActivityController().recreateRcsAccount(getContext());
                    reloadLoader();
                });
                return;
            }

            infoBox.show(5);
            infoBox.setOnClickListener(view -> {
                abActivity.getActivityController().startRcsServiceByClick();
                reloadLoader();
            });
            return;

        } else if (!isPermissionsGranted(Manifest.permission.READ_PHONE_STATE)) {
            infoBox.show(5);
            infoBox.setOnClickListener(view -> {
                // Asks for the permission again while a rationale may still be shown; otherwise
                // the user is sent to the app's settings, where the permission must be granted by
                // hand.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 2);
                } else {
                    IntentLauncher.openAppSettings(getActivity());
                }
            });
            return;
        }

        // Airplane mode counts only when there is also no active network, and only until the user
        // dismisses that box.
        boolean isAirplaneMode =  NetworkUtils2.hasNoActiveNetwork(getContext()) 
                && NetworkUtils2.isAirplaneModeOn(getContext());
        isAirplaneMode = isAirplaneMode && !JoynPreferences.getBooleanPref(getContext(), "airplane_mode_info_dismissed", false);
        if (isAirplaneMode) {
            infoBox.show(7);
            return;
        }

        // Shown only on xMS-capable devices and only until dismissed. Dismissing it through the
        // box also starts the default SMS request.
        if (DeviceUtils.isXmsSupported() && !JoynPreferences.getBooleanPref(getContext(), "sms_integration_info_dismissed", false)) {
            infoBox.show(8);
            return;
        }

        infoBox.dismiss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult: requestCode: %1$s, resultCode: %2$s", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an Intent is ignored, except for the default SMS request, whose result carries none.
        if (data == null && requestCode != DEFAULT_SMS_APP_REQ_CODE) {
            Timber.d("Unable do handle activity result: intent is null");
            return;
        }

        switch (requestCode) {
        case DEFAULT_SMS_APP_REQ_CODE:
            if (resultCode == Activity.RESULT_OK) {
                // Posting DefaultSmsChangedEvent also reaches this fragment's own subscriber, so
                // the box is recomputed as well as registration being rescheduled.
                EventBus.getDefault().post(new DefaultSmsChangedEvent());
                CoreDispatcher.scheduleRegistration();
                Toast.makeText(getActivity(), R.string.app_defined_as_default_sms_app, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGroupChatInfoUpdate(ChatInfoUpdatedEvent chatInfoUpdatedEvent) {
        // Updated chat info only redraws the rows; the box is not recomputed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * Any scroll state change makes the adapter flush its pending deletes before the parent sees
     * the new state.
     */
    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        if (listView != null) {
            adapter.flushPendingDeletes();
        }

        super.onViewStateChanged(arg1);
    }


    /**
     * Undo action for deleting a whole group, one-to-one or broadcast thread. Nothing is deleted
     * until onUndoExpired.
     */
    final class ChatUndoAction implements HistoryAdapter.UndoAction2 {
        final View view;
        final ChatId chatId;

        ChatUndoAction(View view, ChatId chatId) {
            this.view = view;
            this.chatId = chatId;
        }

        @Override
        public void onUndoExpired() {
            // The deletion runs only after the row's removal animation, and only for a valid chat
            // id. An invalid id still animates the row out but deletes nothing.
            listView.animateRemoval(view, () -> {
                if (chatId.isValid()) {
                    switch (chatId.type) {
                    case GROUP_CHAT:
                        // A group chat that is still open is left before its history is deleted;
                        // an already closed one is only deleted.
                        if (!MessagingApi.isClosed(chatId)) {
                            Timber.v("Close group chat: %1$s", chatId);
                            closeChat(chatId);
                        }
                        Timber.v("Delete group chat: %1$s", chatId);
                        chatActions.deleteChatHistory(chatId);
                        break;

                    case SINGLE_CHAT:
                        Timber.v("Delete chat: %1$s", chatId);
                        chatActions.deleteChatHistory(chatId);
                        break;

                    case BROADCAST:
                        chatActions.deleteChatHistory(chatId);
                        break;
                    }
                }
            });
        }

        @Override
        public String getUndoMessage() {
            // Group chats get their own undo text; one-to-one and broadcast share the other.
            return getString(chatId.isGroupChat() ?
                    R.string.history_undo_gchat_delete : R.string.history_undo_chat_delete);
        }

    }// class ChatUndoAction

    /** closes group chat but does not delete any messages in it
     */
    private void closeChat(ChatId chatId) {
        // Non-group ids are ignored, so callers may pass any chat id.
        if (!chatId.isGroupChat()) {
            return;
        }

        chatManager.leaveChat(chatId);
    }

    /**
     * Undo action for one history entry in a section row. The message must be non-null because its
     * history id is read only when the removal completes.
     */
    final class MessageUndoAction implements HistoryAdapter.UndoAction2 {
        final View view;
        final ChatId chatId;
        final ChatMessage message;

        MessageUndoAction(View view, ChatId chatId, ChatMessage message) {
            this.view = view;
            this.chatId = chatId;
            this.message = message;
        }

        @Override
        public void onUndoExpired() {
            // Deletes just the entry with the message's history id inside the chat id built in
            // handleMenuItem, leaving the rest of the thread.
            listView.animateRemoval(view, () -> chatActions.deleteHistoryEntry(MessageUndoAction.this.chatId, MessageUndoAction.this.message.getHistoryId()));
        }

        @Override
        public String getUndoMessage() {
            return getString(R.string.history_undo_message_delete);
        }

    }// class MessageUndoAction
}
