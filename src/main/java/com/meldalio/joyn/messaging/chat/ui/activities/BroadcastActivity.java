/*
 * Sends one typed text to several numbers, each copy going into that number's own one-to-one
 * conversation by chat or by SMS, and keeps a copy in the broadcast's own history under an id
 * built from the numbers. initChatData sets the recipients and the method from the intent.
 * onCreate then builds the participants list and checks the radio button from those values as they
 * stand after the base onCreate. Switching to RCS is stored for the thread at once, while the
 * other methods first open a charges confirmation. onSendClicked may stop when SMS is disabled or
 * park the text in pendingText, and sendBroadcast fans the text out and adds the history item.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.FileTransfer;
import com.meldalio.joyn.messaging.chat.SingleChatInfo;
import com.meldalio.joyn.messaging.chat.rcs.ChatEvent;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ChatItemList;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.joyn.messaging.chat.ui.fragments.ParticipantsListFragment;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.BroadcastMethod;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.MenuOption;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A broadcast: one text sent to each recipient in its own conversation, by chat, by SMS, or by
 * chat where the recipient has it and SMS elsewhere (the broadcast method).
 */
public class BroadcastActivity extends BaseChatActivity implements ParticipantsListFragment.ParticipantsCallbacks,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the recipients' numbers. onParticipantRemoved writes the reduced list back under this
     * key, so a later initChatData on the same intent sees the current recipients.
     */
    private static final String EXTRA_RECIPIENTS = "groupChatNewParticipants";
    /**
     * The method travels as its enum ordinal and is read back by indexing
     * BroadcastMethod.values(), so the ordinals used here, in the per-thread store and in the enum
     * must keep agreeing.
     */
    private static final String EXTRA_METHOD = "extra_method";
    /**
     * An existing broadcast's id, its numbers joined by commas, which initChatData splits back
     * into recipients.
     */
    private static final String EXTRA_CHAT_ID = "chatId";

    /**
     * Sends the SMS copies; onCreate creates it before the base onCreate runs.
     */
    AlternativeMessagingManager messagingManager;

    View participantsContainer;
    View participantsView;
    /**
     * Built on the first creation; after a recreation the fragment manager already holds it, so it
     * is only looked up.
     */
    ParticipantsListFragment participantsFragment;
    /**
     * Stays RCS_SMS until initChatData takes the method from the intent or from the thread's
     * stored value.
     */
    BroadcastMethod broadcastMethod = BroadcastMethod.RCS_SMS;

    /** The recipients; their numbers joined by commas are the broadcast's id. */
    private String[] recipients = new String[0];

    /** A text waiting for the SMS charges to be confirmed. */
    private String pendingText;

    /**
     * A new broadcast to the recipients.
     */
    public static Intent createIntent(Context context, String[] participants, BroadcastMethod method) {
        Intent intent = new Intent(context, BroadcastActivity.class);
        intent.putExtra(EXTRA_RECIPIENTS, participants);
        // Stored as an ordinal; initChatData falls back to RCS_SMS's ordinal when this extra is
        // absent.
        intent.putExtra(EXTRA_METHOD, method.ordinal());
        return intent;
    }

    /**
     * An existing broadcast from the history, scrolled to the given entry.
     */
    public static Intent createIntent(Activity activity, String chatId, HistoryId historyId) {
        Intent intent = new Intent(activity, BroadcastActivity.class);
        // No recipients extra is set, so initChatData takes its chat-id branch and reads the
        // method from the thread's stored value.
        intent.putExtra(EXTRA_CHAT_ID, chatId);
        intent.putExtra("autoScrollToPosition", historyId);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_broadcast;
    }

    @Override
    public ChatId getChatId() {
        // For recipients {"+111", "+222"} the id is built from "+111,+222". The order of the
        // numbers is part of the id, and removing a recipient gives a different id.
        return ChatIdFactory.broadcastChatId(TextUtils.join(",", recipients));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection and the messaging manager come before super.onCreate so they are in place
        // while the base setup runs.
        RcsApplication.getRcsComponent().inject(this);
        messagingManager = new AlternativeMessagingManager(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.broadcast_title);
        participantsContainer = findViewById(R.id.broadcast_participants_container);
        participantsView = findViewById(R.id.broadcast_participants);
        // Only a fresh start adds the fragment; adding it again after a recreation would put a
        // second copy in the same container.
        if (savedInstanceState == null) {
            // The flag passed here is the same condition, method RCS, under which onCheckedChanged
            // later calls setHideNonRcs(true).
            participantsFragment = ParticipantsListFragment.newInstance(recipients, new String[0], false,
                    broadcastMethod == BroadcastMethod.RCS, false, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.broadcast_participants, participantsFragment).commit();
        } else {
            participantsFragment = (ParticipantsListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.broadcast_participants);
        }
        RadioGroup methods = (RadioGroup) findViewById(R.id.broadcast_methods);
        ((RadioButton) findViewById(broadcastMethod.getResId())).setChecked(true);
        methods.setOnCheckedChangeListener(this);
        uiHandler.post(new HintUpdater(this));
    }

    @Override
    protected void initChatData() {
        Intent intent = getIntent();
        String[] participants = intent.getStringArrayExtra(EXTRA_RECIPIENTS);
        String chatId = intent.getStringExtra(EXTRA_CHAT_ID);
        // A new broadcast takes its numbers and method from createIntent's extras and writes the
        // method to the thread at once, so reopening it from the history restores that method.
        // With neither extra, recipients and method keep their current values.
        if (participants != null && participants.length > 0) {
            recipients = participants;
            broadcastMethod = BroadcastMethod.values()[intent.getIntExtra(EXTRA_METHOD, BroadcastMethod.RCS_SMS.ordinal())];
            MessagingApi.setThreadMethod(getThreadId(), broadcastMethod.ordinal());
        } else if (!TextUtils.isEmpty(chatId)) {
            // Reopening from the history fills recipients first, because getChatId on the next
            // line is built from it.
            recipients = chatId.split(",");
            int method = MessagingApi.getThreadMethod(getChatId());
            // A stored value outside the enum's range, such as a negative one, falls back to
            // RCS_SMS.
            broadcastMethod = method >= 0 && method < BroadcastMethod.values().length
                    ? BroadcastMethod.values()[method] : BroadcastMethod.RCS_SMS;
        }
        // The adapter and the list are made only once; a repeated initChatData clears the existing
        // list instead, so the history is not loaded into it twice.
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(this, this, true);
        }
        if (chatItems == null) {
            chatItems = new ChatItemList(chatAdapter);
        } else {
            chatItems.clear();
        }
        loadChat();
        loadHistory(true);
    }

    // ---------------------------------------------------------------------------------------------
    // Method and recipients
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        BroadcastMethod method = BroadcastMethod.fromResId(checkedId);
        // Selecting the method already in force does nothing.
        if (method == broadcastMethod) {
            return;
        }
        // RCS takes effect at once: the method is set, non-RCS participants are hidden and the
        // choice is stored for the thread.
        if (method == BroadcastMethod.RCS) {
            // Leaving out SMS needs no confirmation.
            setBroadcastMethod(method);
            participantsFragment.setHideNonRcs(true);
            MessagingApi.setThreadMethod(getThreadId(), method.ordinal());
            return;
        }
        // broadcastMethod is not changed here; the chosen method is handed to ModeDialogListener
        // with the dialog. The subtitle counts the recipients without chat support, for example 1
        // of 3 when two support IM sessions.
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.broadcast_sms_warning_title)
                .setSubtitle(getString(R.string.broadcast_sms_warning_content, countSmsRecipients()))
                .setButtonOneText(R.string.broadcast_sms_warning_confirm)
                .setButtonTwoText(R.string.broadcast_sms_warning_cancel)
                .setListener(new ModeDialogListener(this, method))
                .create()
                .show();
    }

    /**
     * Neither stores the method for the thread nor touches the participants list; the RCS branch
     * of onCheckedChanged does both itself.
     */
    final void setBroadcastMethod(BroadcastMethod method) {
        broadcastMethod = method;
        uiHandler.post(new HintUpdater(this));
        refreshActionBar();
    }

    /**
     * Shows or hides the recipients above the conversation.
     */
    final void showParticipants(boolean visible) {
        uiHandler.post(new AnimateVisibilityTask(this, visible));
    }

    /**
     * Asks to make this app the default SMS app, which SMS broadcasts need.
     */
    final void requestDefaultSmsApp() {
        startActivity(IntentFactory.newDefaultSmsAppIntent(this));
    }

    /**
     * A number with no known capabilities counts as unable to chat, so under RCS_SMS it gets the
     * text by SMS.
     */
    private boolean canChat(String number) {
        Capabilities capabilities = RcsApplication.getRcsComponent().getCoreApi().getCapabilitiesFor(number);
        return capabilities != null && capabilities.isImSessionSupported();
    }

    /**
     * For three recipients of whom one supports IM sessions, the result is 2. Each call queries
     * the capabilities again.
     */
    private int countSmsRecipients() {
        int count = 0;
        for (String number : recipients) {
            if (!canChat(number)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onParticipantRemoved(int participantCount) {
        // After a removal the fragment's list is the source of truth. Writing it back to the
        // intent keeps a re-run of initChatData on the reduced set, and getChatId now yields the
        // smaller id.
        recipients = participantsFragment.getAllNumbers();
        getIntent().putExtra(EXTRA_RECIPIENTS, recipients);
        // With nobody left there is nothing to broadcast to, so the screen closes.
        if (participantCount == 0) {
            finish();
        }
    }

    @Override
    public void onContactClicked(String number) {
        startActivity(com.meldalio.joyn.messaging.chat.ChatIntents.createOne2OneChatIntent(this, number));
    }

    @Override
    public void onParticipantCountChanged(int count) {
        setSubTitle(getString(R.string.group_chat_subject_participants, count));
    }

    // ---------------------------------------------------------------------------------------------
    // Sending
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onSendClicked() {
        String text = inputCompose.getEditText().getPlainText();
        // Empty input is ignored without any feedback.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // && binds before ||. SMS always needs SMS enabled, RCS_SMS needs it only when some
        // recipient cannot chat, and RCS never does. For example, RCS_SMS with one of three
        // recipients unable to chat and SMS disabled shows info box 2 and sends nothing.
        if ((broadcastMethod == BroadcastMethod.SMS || broadcastMethod != BroadcastMethod.RCS && countSmsRecipients() > 0)
                && !IntentLauncher.isXmsEnabled(this)) {
            infoBox.show(2);
            infoBox.setOnClickListener(new HideViewClickListener(this));
            return;
        }
        // Only the pure SMS method asks again at send time, with every recipient counted as an
        // SMS; RCS_SMS was confirmed when it was chosen and sends directly.
        if (broadcastMethod == BroadcastMethod.SMS && recipients.length > 0) {
            // Kept until sendPendingBroadcast; a second send before the confirmation overwrites
            // it.
            pendingText = text;
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.broadcast_sms_warning_title)
                    .setSubtitle(getString(R.string.broadcast_sms_warning_content, recipients.length))
                    .setButtonOneText(R.string.broadcast_sms_warning_confirm)
                    .setButtonTwoText(R.string.broadcast_sms_warning_cancel)
                    .setListener(new DialogDismissListener(this))
                    .create()
                    .show();
            return;
        }
        sendBroadcast(text);
    }

    /**
     * The SMS charges were confirmed.
     */
    final void sendPendingBroadcast() {
        // Cleared after sending, so a second call sends nothing.
        if (pendingText != null) {
            sendBroadcast(pendingText);
            pendingText = null;
        }
    }

    /**
     * Each recipient gets the text in its own conversation: by chat where the method and the
     * recipient allow it, else by SMS.
     */
    private void sendBroadcast(String text) {
        for (String number : recipients) {
            // Under RCS every recipient gets a chat message whether or not canChat holds; under
            // SMS no recipient does.
            boolean chat = broadcastMethod == BroadcastMethod.RCS
                    || broadcastMethod == BroadcastMethod.RCS_SMS && canChat(number);
            if (chat) {
                ChatId single = ChatIdFactory.singleChatId(number);
                // The copy is stored in the recipient's one-to-one history first and is sent only
                // when storing returned an id.
                String messageId = messageService.addStandaloneMessage(single, text);
                if (messageId != null) {
                    chatManager.sendMessage(new SingleChatInfo(single), messageId);
                }
            } else {
                // The SMS result is not observed here.
                messagingManager.sendText(number, text, new AlternativeMessagingManager.NoOpCallback());
            }
        }
        // The broadcast's own copy goes into its history only after the loop. storeTextMessage can
        // return null, and then no item is shown even though the copies went out.
        String messageId = storeTextMessage(text);
        if (messageId != null) {
            HistoryId historyId = messageService.findHistoryIdByMessageId(messageId);
            // The recipients' copies have gone out: the broadcast's own text, never sent itself, is sent with them
            messageService.updateStatus(historyId, MessageStatus.SENT.getCode());
            // The item is built from the stored history id and the local number, so it appears as
            // the user's own outgoing text.
            ChatItem item = com.meldalio.joyn.messaging.chat.ui.ChatItemFactory.createItem(ChatItem.TYPE_TEXT,
                    historyId, localPhoneNumber.getNumber(), text);
            if (item != null) {
                item.setLocalTimestamp(System.currentTimeMillis());
                item.setState(11); // the delivery code for sent, which the item shows as STATE_SENT
                prependItem(item);
            }
        }
        // The input is cleared whether or not the broadcast's own copy was stored.
        inputCompose.getEditText().clearInput();
        Timber.i("Broadcast sent to %d recipients by %s", recipients.length, broadcastMethod);
    }

    // ---------------------------------------------------------------------------------------------
    // The conversation
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void setupViews() {
        // Deletes every entry under the current recipients' id before resetting the view;
        // deleteSelectedItems relies on this to wipe the whole broadcast.
        messageService.deleteChatHistory(getChatId());
        resetChatView();
    }

    /**
     * The recipients' list follows the current recipients.
     */
    @Override
    protected void setupAdapter() {
        // The fragment is null until onCreate assigns it after the base onCreate, and a
        // just-committed fragment has no view until its transaction runs, so both are checked.
        if (participantsFragment != null && participantsFragment.getView() != null) {
            participantsFragment.updateParticipants(recipients);
        }
    }

    @Override
    protected boolean hasRecipients() {
        return recipients.length > 0;
    }

    @Override
    protected void deleteSelectedItems() {
        // The whole broadcast history is removed, not only the selected items, and then the screen
        // closes.
        setupViews();
        closeChat();
    }

    /** Broadcasts carry texts only. */
    @Override
    protected boolean isSearchMode() {
        return false;
    }

    @Override
    protected boolean isRecipientOnline() {
        return false;
    }

    @Override
    protected boolean supportsOfflineLocation() {
        return false;
    }

    @Override
    protected boolean isOutgoingEnabled() {
        // On only under the pure SMS method.
        return broadcastMethod == BroadcastMethod.SMS;
    }

    @Override
    public boolean isCameraEnabled() {
        return false;
    }

    @Override
    public String getChatDisplayName() {
        return getString(R.string.broadcast_title);
    }

    /**
     * Broadcasts carry texts only: nothing else is stored.
     */
    @Override
    protected String formatLocationMessage(GeolocPush geoloc) {
        Timber.w("Locations are not broadcast");
        return null;
    }

    @Override
    protected String storeOutgoingFile(FileTransfer file) {
        Timber.w("Files are not broadcast");
        return null;
    }

    /**
     * Keeps the text in the broadcast's own history.
     */
    @Override
    protected String storeTextMessage(String text) {
        // Returns null when outgoing cannot be processed or the text is empty; sendBroadcast then
        // adds no item.
        if (!canProcessOutgoing() || TextUtils.isEmpty(text)) {
            return null;
        }
        return messageService.addStandaloneMessage(getChatId(), text);
    }

    /**
     * The broadcast's own copy is not sent; the recipients' copies are.
     */
    @Override
    protected boolean sendStoredMessage(String messageId) {
        return false;
    }

    @Override
    protected boolean isTransferAllowed(ChatEvent chatEvent) {
        // Only events for this broadcast's id pass. The id follows the recipients, so after a
        // removal, events for the old id are ignored.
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
        // An item that never got a valid history id is only taken off the list.
        if (HistoryId.isValid(item.getHistoryId())) {
            messageService.deleteHistoryEntry(getChatId(), item.getHistoryId());
        }
        chatItems.removeItem(item);
        updateEmptyState();
    }

    @Override
    protected void resendItem(ChatItem item) {
        // Resending sends the text again to the current recipients, who may differ from the
        // original ones, and adds a new history entry. Non-text items are ignored.
        if (item.hasText()) {
            sendBroadcast(item.getContent());
        }
    }

    @Override
    protected void prependItem(ChatItem item) {
        insertItem(item);
    }

    @Override
    protected void prependItems(List<ChatItem> items) {
        // Each item given here is broadcast again as a new message, so two text items give two
        // broadcasts.
        for (ChatItem item : items) {
            resendItem(item);
        }
    }

    @Override
    protected List<MenuOption> getShareMenuItems() {
        // No share options are offered, in line with storeOutgoingFile refusing files.
        return new ArrayList<>();
    }

    @Override
    protected List<MenuOption> getMediaMenuItems() {
        List<MenuOption> options = new ArrayList<>();
        // Emoji is the only media option.
        options.add(MediaMenuOption.EMOJI);
        return options;
    }

    @Override
    protected void setupInputListeners() {
        // The participants toggle is the only listener set up here.
        findViewById(R.id.broadcast_participants_toggle).setOnClickListener(new ToggleVisibilityClickListener(this));
    }

    @Override
    protected void resetAll() {
        updateSendButton();
    }
}
