/*
 * Shows one group conversation and keeps it in step with the group's session. initChatData fixes
 * chatId from the intent, starting the group through chatManager when asked, then loads the chat
 * and its history. getChatId, and through it every store, send and event filter, derives from
 * chatId. Events arrive on the EventBus main thread, and each handler passes only those whose chat
 * id equals getChatId. The offline flag comes from the session's availability in refreshGroupInfo,
 * is set when the chat closes, and drives isConnected, isRecipientOnline and the subtitle icon.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.messaging.chat.FileTransfer;
import com.meldalio.joyn.messaging.chat.rcs.ChatClosedEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatHistoryCountEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatHistoryResultEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatIdChangedEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatIdEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatInfoUpdatedEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatScopedTask;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferDataEvent;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferInvitation;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferStartedEvent;
import com.meldalio.joyn.messaging.chat.rcs.GeolocReceivedEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryDeleteEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryStatusEvent;
import com.meldalio.joyn.messaging.chat.rcs.MessageReceivedEvent;
import com.meldalio.joyn.messaging.chat.rcs.ParticipantsEvent;
import com.meldalio.joyn.messaging.chat.rcs.SessionEstablishedEvent;
import com.meldalio.joyn.messaging.chat.rcs.TransferProgressEvent;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ChatItemList;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatMessageAdapter;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.MenuOption;
import com.meldalio.joyn.messaging.sharemenu.ShareOption;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * A group chat: the conversation of the chat id given as "groupChatId", or a new group of the
 * "groupChatBuddies" when "isOriginatingGroupChat" is set. A new group has the participants as
 * its id until the server names it (ChatIdChangedEvent).
 */
public class GroupChatActivity extends BaseChatActivity {

    /** The group chat id (the value of its ChatId). */
    String chatId;

    /** The subject shown as title. */
    String groupName;

    /** Set while the group's session is down; the subtitle then shows the offline icon. */
    boolean offline = true;

    /** Hint that the user has no display name in groups yet. */
    View displayNameHint;

    @Override
    public ChatId getChatId() {
        // Before initChatData sets chatId, the id is built from an empty string.
        return ChatIdFactory.groupChatId(chatId != null ? chatId : "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection precedes the base onCreate so the injected services are ready for its setup.
        RcsApplication.getRcsComponent().inject(this);
        // The chat's events come on the app's bus, a new group's id among them while the chat data starts it
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // The name hint reuses the info box, so the hint and the status box share one view.
        displayNameHint = infoBox;
        // Tapping the toolbar opens the group's details.
        toolBar.setRootClickListener(new OpenGroupDetailsClickListener(this));
        // A second subscriber registration; onDestroy undoes both before the base onDestroy.
        EventBusUtils.registerSubscriber(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subject, participant count and session state are reread on every resume.
        refreshGroupInfo();
        // The hint appears only when no status box is showing and the user's display name is
        // empty.
        if (!showStatusBox() && TextUtils.isEmpty(messagingApi.getDisplayName())) {
            // Asks for a display name the group members will see.
            infoBox.show(3);
            infoBox.setOnClickListener(new DisplayNameHintClickListener(this));
        }
        runScheduledTasks();
        enableComposeEditing();
        // The flag is removed before handling, so a later resume does not share the same content
        // again.
        if (getIntent().getBooleanExtra("fromSystemShare", false)) {
            getIntent().removeExtra("fromSystemShare");
            handleSharedIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregisterSubscriber(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------------------------
    // Conversation data
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void initChatData() {
        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupChatSubject");
        String[] buddies = intent.getStringArrayExtra("groupChatBuddies");
        // Only an originating intent with at least one buddy starts a group; otherwise the id
        // comes from "groupChatId".
        if (intent.getBooleanExtra("isOriginatingGroupChat", false) && buddies != null && buddies.length > 0) {
            // Until the server names the chat, the participants are its id, as the controller
            // queues it.
            chatId = Arrays.toString(buddies);
            chatManager.startGroupChat(buddies, groupName);
            // Rewriting the extras makes a later initChatData on this intent reopen the same
            // provisional id instead of starting a second group.
            intent.putExtra("isOriginatingGroupChat", false);
            intent.putExtra("groupChatId", chatId);
        } else {
            chatId = intent.getStringExtra("groupChatId");
        }
        // Without a subject extra, the title falls back to the stored subject or to the
        // participants.
        if (TextUtils.isEmpty(groupName) && chatId != null) {
            groupName = messagingApi.getSubjectOrParticipants(chatId);
        }

        // Made once; sender info is on because several people write in the same conversation.
        if (chatAdapter == null) {
            chatAdapter = new ChatMessageAdapter(this, this);
            ((ChatMessageAdapter) chatAdapter).setShowSenderInfo(true);
        }
        // A repeated call clears the existing list so the history is not loaded into it twice.
        if (chatItems == null) {
            chatItems = new ChatItemList(chatAdapter);
        } else {
            chatItems.clear();
        }
        loadChat();
        loadHistory(true);
    }

    /**
     * Title and subtitle follow the group's subject, its participants and its session.
     */
    final void refreshGroupInfo() {
        ChatId id = getChatId();
        // A stored subject replaces groupName only when it is not empty; otherwise the intent's
        // subject stays.
        String subject = MessagingApi.getSubject(id);
        if (!TextUtils.isEmpty(subject)) {
            groupName = subject;
        }
        // The title and icon updates are posted to the UI handler after the fields they read have
        // been set here.
        uiHandler.post(new SetTitleRunnable(this));
        int participants = MessagingApi.getParticipants(id).size();
        setSubTitle(getString(R.string.group_chat_subject_participants, participants));
        // The session's availability decides offline, which isConnected, isRecipientOnline and the
        // subtitle icon read.
        offline = !chatManager.isSessionAvailable(id);
        uiHandler.post(new SubTitleIconUpdater(this));
        // Rebuilding the menu reruns onCreateOptionsMenu, which closes the screen when there is no
        // chat id.
        invalidateOptionsMenu();
    }

    @Override
    protected boolean hasRecipients() {
        // An empty or missing chatId means there is no group to show.
        return !TextUtils.isEmpty(chatId);
    }

    @Override
    public boolean isConnected() {
        return !offline;
    }

    @Override
    protected void setupViews() {
        // Deletes every history entry of the group before resetting the view.
        messageService.deleteChatHistory(getChatId());
        resetChatView();
    }

    @Override
    protected void setupAdapter() {
        // Asks for a refresh only once a chat id exists.
        if (hasRecipients()) {
            chatManager.refreshChat(getChatId());
        }
    }

    /**
     * Leaves the group and deletes its history.
     */
    @Override
    protected void deleteSelectedItems() {
        // Leaves the group first, then wipes the history and closes the screen.
        chatManager.leaveChat(getChatId());
        setupViews();
        closeChat();
    }

    final void leaveGroupChat() {
        // Unlike deleteSelectedItems, this leaves the group without deleting its history.
        chatManager.leaveChat(getChatId());
        closeChat();
    }

    final void hideInputKeyboard() {
        setInputMode(InputMode.NONE);
    }

    @Override
    protected boolean isSearchMode() {
        // Follows whether the RCS service is activated.
        return RcsSettings.getInstance().isServiceActivated();
    }

    @Override
    protected boolean isRecipientOnline() {
        return !offline;
    }

    @Override
    protected boolean supportsOfflineLocation() {
        // Locations can be offered without a session only when the settings support group
        // store-and-forward.
        return RcsSettings.getInstance().isGroupChatStoreForwardSupported();
    }

    /** Group chats go over RCS only. */
    @Override
    protected boolean isOutgoingEnabled() {
        return false;
    }

    @Override
    public boolean isCameraEnabled() {
        return false;
    }

    @Override
    public String getChatDisplayName() {
        // Null until initChatData finds a subject or participants.
        return groupName;
    }

    @Override
    protected String formatLocationMessage(GeolocPush geoloc) {
        // Returns null when outgoing cannot be processed or there is no location; otherwise
        // returns the id of the stored entry.
        if (!canProcessOutgoing() || geoloc == null) {
            return null;
        }
        return messageService.addLocation(getChatId(), geoloc);
    }

    @Override
    protected String storeOutgoingFile(FileTransfer file) {
        // The same rule applies to files: null when outgoing is blocked or no file is given.
        if (!canProcessOutgoing() || file == null) {
            return null;
        }
        return messageService.addFile(getChatId(), file.getFilePath(), file.getData());
    }

    @Override
    protected String storeTextMessage(String text) {
        if (!canProcessOutgoing() || TextUtils.isEmpty(text)) {
            return null;
        }
        // Stored with an empty array of phone numbers.
        return messageService.addMessage(getChatId(), text, new PhoneNumber[0]);
    }

    @Override
    protected boolean sendStoredMessage(String messageId) {
        // Sending is handed to chatManager by message id and is always reported as accepted.
        chatManager.sendMessage(this, messageId);
        return true;
    }

    @Override
    protected boolean isTransferAllowed(ChatEvent chatEvent) {
        // Every event handler below uses this check, so events for other chats, or for the old id
        // after a rename, are dropped.
        return getChatId().equals(chatEvent.getChatId());
    }

    @Override
    protected void deleteItemAt(int position) {
        ChatItem item = chatAdapter.getItem(position);
        if (item != null) {
            deleteItem(item);
        }
    }

    @Override
    protected void deleteItem(ChatItem item) {
        if (HistoryId.isValid(item.getHistoryId())) {
            messageService.deleteHistoryEntry(getChatId(), item.getHistoryId());
        }
        chatItems.removeItem(item);
        updateEmptyState();
    }

    @Override
    protected void resendItem(ChatItem item) {
        // Only outgoing items that failed are resent; anything else is ignored.
        if (!item.isOutgoing() || !item.isFailed()) {
            return;
        }
        // File items are resent from the item's content with the flag set; text items go through
        // sendTextMessage as new messages.
        if (item.isFileTransfer()) {
            sendSharedFile(item.getContent(), true);
        } else if (item.hasText()) {
            sendTextMessage(item.getContent());
        }
    }

    @Override
    protected void prependItem(ChatItem item) {
        insertItem(item);
    }

    @Override
    protected void prependItems(List<ChatItem> items) {
        // Each item here is sent as a new message: file items through sendFileMessage and text
        // items through sendTextMessage. Other kinds are skipped.
        for (ChatItem item : items) {
            if (item.isFileTransfer()) {
                sendFileMessage(item.getContent());
            } else if (item.hasText()) {
                sendTextMessage(item.getContent());
            }
        }
    }

    @Override
    protected List<MenuOption> getShareMenuItems() {
        List<MenuOption> options = new ArrayList<>();
        options.add(ShareOption.CAMERA);
        options.add(ShareOption.GALLERY);
        // Location is offered while the chat is active, or without a session when
        // store-and-forward is supported.
        if (isChatActive() || supportsOfflineLocation()) {
            options.add(ShareOption.LOCATION);
        }
        options.add(ShareOption.PAINT);
        options.add(ShareOption.CONTACTS);
        return options;
    }

    @Override
    protected List<MenuOption> getMediaMenuItems() {
        List<MenuOption> options = new ArrayList<>();
        options.add(MediaMenuOption.EMOJI);
        options.add(MediaMenuOption.GIF);
        options.add(MediaMenuOption.STICKERS);
        return options;
    }

    @Override
    protected void setupInputListeners() {
        // The receiver is kept in broadcastReceiver, which unregisterReceivers removes.
        broadcastReceiver = new GroupChatReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meldalio.joyn.intent.action.DISPLAY_PREFERENCES_CHANGED");
        filter.addAction("com.meldalio.joyn.intent.action.ACTION_WALLPAPER_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        // The check covers a call made before setupInputListeners created the receiver.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void resetAll() {
        updateSendButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no chat id there is nothing to show, so the screen closes and no menu is created.
        if (!hasRecipients()) {
            finish();
            return false;
        }
        inflateMenu(R.menu.menu_group_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        // Clearing the history waits for a confirmation dialog, and its listener carries out the
        // choice.
        if (itemId == R.id.menu_item_history_clear) {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.clear_chat_history_confirm_dialog_title)
                    .setButtonOneText(R.string.delete_chat_confirm_dialog_ok)
                    .setButtonTwoText(R.string.delete_chat_confirm_dialog_cancel)
                    .setListener(new GroupChatConfirmDialogListener(this))
                    .create()
                    .show();
            return true;
        }
        // Leaving the group has its own confirmation dialog and listener.
        if (itemId == R.id.menu_item_group_chat_leave) {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.group_chat_dialog_close_title)
                    .setSubtitle(R.string.group_chat_dialog_close_alert_message)
                    .setButtonOneText(R.string.group_chat_dialog_close_btn_ok)
                    .setButtonTwoText(R.string.group_chat_dialog_close_btn_skip)
                    .setListener(new GroupChatDeleteDialogListener(this))
                    .create()
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(itemId);
    }

    // ---------------------------------------------------------------------------------------------
    // Events of the group
    // ---------------------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTextReceived(MessageReceivedEvent event) {
        // EventBus dispatches on the parameter type, so each handler here runs for the event type
        // it declares, whatever its name says. Empty texts are not shown.
        if (isTransferAllowed(event) && !TextUtils.isEmpty(event.getText())) {
            sendTextItem(event.getOriginator(), event.getText(), event.getHistoryId(), event.getTimestamp());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocationReceived(GeolocReceivedEvent event) {
        // A received location event without a location is ignored.
        if (isTransferAllowed(event) && event.getLocation() != null) {
            sendLocationItem(event.getOriginator(), event.getLocation(), event.getHistoryId(), event.getTimestamp());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageDeliveredStateReceived(HistoryStatusEvent event) {
        if (isTransferAllowed(event)) {
            // The status is applied to the item with that history id; the third argument is null.
            updateTransferItem(event.getHistoryId(), event.getStatus(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageSent(HistoryDeleteEvent event) {
        if (isTransferAllowed(event)) {
            // For this chat, a HistoryDeleteEvent only refreshes the send button.
            updateSendButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferInvite(FileTransferDataEvent event) {
        if (isTransferAllowed(event)) {
            onIncomingFileTransfer(event.getHistoryId(), event.getContact(), event.getTransferInfo(),
                    event.isEncrypted(), event.getData(), event.getSize());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferProgress(TransferProgressEvent event) {
        if (isTransferAllowed(event)) {
            updateTransferProgress(event.getHistoryId(), event.getTotal(), event.getTransferred());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferDelivered(ChatHistoryCountEvent event) {
        if (isTransferAllowed(event)) {
            // The event's retry count is passed along with the history id.
            updateTransferStateChange(event.getHistoryId(), event.getRetryCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferFailure(ChatHistoryResultEvent event) {
        if (isTransferAllowed(event)) {
            showTransferFailed(event.getHistoryId(), event.getResultCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferFinished(FileTransferStartedEvent event) {
        if (isTransferAllowed(event)) {
            showTransferFinished(event.getHistoryId(), event.getFilename());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventIsComposing(FileTransferInvitation event) {
        if (isTransferAllowed(event)) {
            // The loading indicator follows the event's SMS fallback flag.
            setLoadingVisible(event.isSmsFallback());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSessionEstablished(SessionEstablishedEvent event) {
        if (isTransferAllowed(event)) {
            // The refresh is posted to the UI handler rather than run inside the event.
            uiHandler.post(new GroupChatRefresher(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSessionAborted(ChatScopedTask event) {
        if (isTransferAllowed(event)) {
            // On an aborted session the loading indicator is hidden before the refresh; a
            // terminated session below does the same.
            setLoadingVisible(false);
            uiHandler.post(new GroupChatRefresher(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSessionTerminated(ChatIdEvent event) {
        if (isTransferAllowed(event)) {
            setLoadingVisible(false);
            uiHandler.post(new GroupChatRefresher(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventParticipants(ParticipantsEvent event) {
        if (isTransferAllowed(event)) {
            // Both the group info and the adapter are refreshed.
            uiHandler.post(new GroupChatRefresher(this));
            uiHandler.post(new AdapterRefreshRunnable(this));
            // The history holds who joined or left
            loadHistory(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventInfoUpdated(ChatInfoUpdatedEvent event) {
        if (isTransferAllowed(event)) {
            uiHandler.post(new GroupChatRefresher(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChatClosed(ChatClosedEvent event) {
        if (isTransferAllowed(event)) {
            // Only the offline flag and the icon change; no full refresh is posted.
            offline = true;
            uiHandler.post(new SubTitleIconUpdater(this));
        }
    }

    /**
     * The server named a chat that was started while offline.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChatIdChanged(ChatIdChangedEvent event) {
        // The event must carry the old id to pass this check, since chatId still holds it.
        if (isTransferAllowed(event)) {
            Timber.i("Group chat id %s is now %s", chatId, event.getNewChatId());
            // The old id leaves the foreground before chatId changes, because getChatId derives
            // from chatId; the new id enters the foreground afterwards.
            chatManager.setChatInForeground(getChatId(), false);
            chatId = event.getNewChatId().peer;
            // The intent gets the new id so that a later initChatData reopens the named chat.
            getIntent().putExtra("groupChatId", chatId);
            chatManager.setChatInForeground(getChatId(), true);
            // The chat and its info are loaded again under the new id.
            loadChat();
            refreshGroupInfo();
        }
    }
}
