package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.camera.CameraProvider;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomToolBar;
import com.meldalio.joyn.location.ui.OnSendLocation;
import com.meldalio.joyn.messaging.chat.ChatHistoryLoader;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.FileTransfer;
import com.meldalio.joyn.messaging.chat.WebLinkMetadataList;
import com.meldalio.joyn.messaging.chat.rcs.ChatEvent;
import com.meldalio.joyn.messaging.chat.rcs.StickerUtils;
import com.meldalio.joyn.messaging.chat.rcs.TransferInfo;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ChatItemFactory;
import com.meldalio.joyn.messaging.chat.ui.ChatItemList;
import com.meldalio.joyn.messaging.chat.ui.TextItem;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.joyn.messaging.chat.ui.models.FileTransferViewModel;
import com.meldalio.joyn.messaging.chat.ui.widget.AudioRecordView;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatCustomEditText;
import com.meldalio.joyn.messaging.chat.ui.widget.InfoBox;
import com.meldalio.joyn.messaging.chat.ui.widget.InputComposeView;
import com.meldalio.joyn.messaging.chat.ui.widget.list.ChatRecyclerView;
import com.meldalio.joyn.messaging.sharemenu.MenuOption;
import com.meldalio.joyn.messaging.sharemenu.MenuOptionState;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.ContactShareFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GalleryFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GifMenuFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.QuickCameraFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.StickersMenuFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.MediaMenuContainer;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuView;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.preferences.ui.activities.PersonalizationPreferencesActivity;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.ChatClient;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.ui.mediamenu.EmojiListFragment;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;
import com.meldalio.rcslib.ui.widget.TooltipView;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The chat screen all conversations share: the message list with its history paging, search and
 * selection, the compose bar with the voice note panel, the share and media menus and the info
 * box. Subclasses say who the conversation is with and how a text, file or location is stored
 * and sent; this class does the rest.
 */
public abstract class BaseChatActivity extends CustomABActivity implements ChatAdapter.ChatItemListener,
        InputComposeView.InputListener, ChatCustomEditText.EditTextListener, ChatClient,
        QuickCameraFragment.QuickCameraListener, GalleryFragment.GalleryFragmentContainer, OnSendLocation,
        EmojiListFragment.EmojiListenerProvider, GifMenuFragment.GifMenuHost, StickersMenuFragment.StickersMenuHost,
        ContactShareFragment.ContactSelectListener {

    /**
     * Which panel below the list is open.
     */
    public enum InputMode {
        NONE,
        KEYBOARD,
        MENU,
        SHARE
    }

    /** Request code of the file preview screen. */
    static final int REQUEST_FILE_PREVIEW = 2;

    /** A composing state is sent at most this often while the user types. */
    private static final long COMPOSING_REFRESH = 5000L;

    /** Sizes of files that are confirmed before sending, in bytes. */
    private static final long LARGE_FILE_WARNING = 5L * 1024 * 1024;

    // Injected by ChatActivityMembersInjector
    public MultiClientController multiClientController;
    public ContactsApi2 contactsApi;
    public ChatManager chatManager;
    public MessagingApi messagingApi;
    public MessagingApi3 messageService;
    public EmojiManager mediaMenuHelper;
    public ChatNotificationManager notifier;

    // Views
    ChatRecyclerView chatList;
    LinearLayoutManager layoutManager;
    View loadingWheel;
    protected InfoBox infoBox;
    protected InputComposeView inputCompose;
    AudioRecordView inputWave;
    ShareMenuView shareMenu;
    MediaMenuContainer mediaMenu;
    TooltipView hintTooltip;
    protected CustomToolBar toolBar;
    MenuItem nextItem;
    MenuItem previousItem;
    private View loadingView;

    /** The views a read-only conversation hides. */
    protected View messageList;
    protected View composeBar;
    protected View attachButton;
    protected View sendButton;
    protected View emoticonButton;
    protected View recordButton;

    // State
    protected ChatAdapter chatAdapter;
    protected ChatItemList chatItems;
    ChatScrollListener scrollListener;
    ActionMode actionMode;
    InputMode inputMode = InputMode.NONE;
    String sharedText;
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    protected BroadcastReceiver broadcastReceiver;
    protected PhoneNumber localPhoneNumber;
    FileTransferViewModel fileTransferViewModel;
    protected FileTransferViewModel transferManager;
    boolean windowFocused;
    protected ChatHistoryLoader historyLoader;
    protected long lastComposingTime;
    /** Opened from a notification. */
    protected boolean chatVisible;

    private boolean historyLoading;
    private boolean hasMoreHistory = true;
    /** Broadcasts and the spam box have no pages (the loader's page size 0): their whole history loads at once. */
    private boolean pagedHistory;
    private final Map<HistoryId, Integer> pendingTransferStates = Collections.synchronizedMap(new HashMap<HistoryId, Integer>());
    private final List<Runnable> scheduledTasks = new ArrayList<>();
    private String searchQuery;
    private SearchTask searchTask;
    private android.app.Dialog muteDialog;

    // ---------------------------------------------------------------------------------------------
    // What a conversation tells about itself
    // ---------------------------------------------------------------------------------------------

    public abstract ChatId getChatId();

    /**
     * True while the chat's session is up.
     */
    @Override
    public boolean isConnected() {
        return chatManager.isSessionAvailable(getChatId());
    }

    /** Clears the stored history of the chat. */
    protected abstract void setupViews();

    /** Sends what is queued for the chat. */
    protected abstract void setupAdapter();

    /** Fresh conversation data for the current intent (adapter, item list, loaders). */
    protected abstract void initChatData();

    protected abstract boolean hasRecipients();

    /** Deletes the whole conversation and closes it. */
    protected abstract void deleteSelectedItems();

    /** True while files go over RCS. */
    protected abstract boolean isSearchMode();

    protected abstract boolean isRecipientOnline();

    protected abstract boolean supportsOfflineLocation();

    /** True in the SMS and MMS compose modes. */
    protected abstract boolean isOutgoingEnabled();

    /** True in the MMS compose mode. */
    public abstract boolean isCameraEnabled();

    /** The name this chat is shown under: the buddy, the group subject or the broadcast title. */
    public abstract String getChatDisplayName();

    /** Stores an outgoing location, returning its message id. */
    protected abstract String formatLocationMessage(GeolocPush geoloc);

    /** Stores an outgoing file, returning its message id. */
    protected abstract String storeOutgoingFile(FileTransfer file);

    /** Stores an outgoing text, returning its message id. */
    protected abstract String storeTextMessage(String text);

    /** Sends a stored message. */
    protected abstract boolean sendStoredMessage(String messageId);

    /** Events of other chats are left out. */
    protected abstract boolean isTransferAllowed(ChatEvent chatEvent);

    /** Deletes the item at the adapter position. */
    protected abstract void deleteItemAt(int position);

    /** Deletes an item. */
    protected abstract void deleteItem(ChatItem item);

    /** Sends a failed item again. */
    protected abstract void resendItem(ChatItem item);

    /** Adds an item the conversation made itself. */
    protected abstract void prependItem(ChatItem item);

    /** Sends the items again (forward to the same chat). */
    protected abstract void prependItems(List<ChatItem> items);

    protected abstract List<MenuOption> getShareMenuItems();

    protected abstract List<MenuOption> getMediaMenuItems();

    /** Registers the receivers the conversation follows. */
    protected abstract void setupInputListeners();

    /**
     * Lets the input bar report typing, sending and focus to this screen. Screens without input
     * leave it out.
     */
    protected void initChatInput() {
        inputCompose.setSearchMode(true, true);
        inputCompose.setInputListener(this);
        inputCompose.getEditText().setCallback(this);
        inputCompose.getEditText().setOnFocusChangeListener(new FocusChangeListener(this));
    }

    /** Re-evaluates the compose state after the screen was reset. */
    protected abstract void resetAll();

    // ---------------------------------------------------------------------------------------------
    // Life cycle
    // ---------------------------------------------------------------------------------------------

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RcsApplication.getRcsComponent().inject(this);
        super.onCreate(savedInstanceState);
        toolBar = getToolbarView();
        localPhoneNumber = PhoneNumbers.getDefaultPhoneNumber(this);

        chatList = (ChatRecyclerView) findViewById(R.id.chat_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        scrollListener = new ChatScrollListener(this);
        chatList.setScrollListener(scrollListener);
        chatList.setItemClickListener(new ItemLongClickListener(this));
        chatList.setOptionSelectionListener(new ItemOperationListener(this));
        chatList.setOnTouchListener(new ScrollTouchListener(this));
        chatList.addOnChildAttachStateChangeListener(new ChildDetachListener(this));
        messageList = chatList;

        loadingWheel = findViewById(R.id.chat_loading_wheel);
        loadingView = findViewById(R.id.chat_typing_indicator);
        infoBox = (InfoBox) findViewById(R.id.chat_info_box);
        hintTooltip = (TooltipView) findViewById(R.id.chat_input_hint_tooltip);

        inputCompose = (InputComposeView) findViewById(R.id.chat_input_compose);
        initChatInput();
        composeBar = inputCompose;
        attachButton = inputCompose.findViewById(R.id.chat_input_button_share);
        emoticonButton = inputCompose.findViewById(R.id.chat_input_button_media);
        recordButton = inputCompose.findViewById(R.id.chat_input_button_mic);
        sendButton = inputCompose.findViewById(R.id.chat_input_button_send);

        inputWave = new AudioRecordView(findViewById(R.id.chat_input_wave_container));
        inputWave.setListener(new InputCallbacks(this));

        shareMenu = (ShareMenuView) findViewById(R.id.chat_share_menu);
        shareMenu.setAdapter(new com.meldalio.joyn.messaging.sharemenu.ui.adapters.ShareMenuPagerAdapter(
                getSupportFragmentManager(), new ShareMenuFragmentProvider(this)));
        shareMenu.setListener(new BaseChatShareMenuListener(this));
        shareMenu.setTranslatedViews(inputCompose);
        mediaMenu = (MediaMenuContainer) findViewById(R.id.chat_media_menu);
        mediaMenu.setup(getSupportFragmentManager(), new ShareMenuFragmentProvider(this));
        mediaMenu.addPageChangeListener(new PageChangeListener(this));

        fileTransferViewModel = ViewModelProviders.of(this).get(FileTransferViewModel.class);
        transferManager = fileTransferViewModel;
        fileTransferViewModel.getState().observe(this, new BaseChatFileTransferObserver(this));
        fileTransferViewModel.getPendingRequest().observe(this, new BaseChatPermissionObserver(this));

        sharedText = getIntent().getStringExtra("sharedText");
        initChatData();
        fileTransferViewModel.init(getChatId(), chatManager, chatItems);
        chatList.setAdapter(chatAdapter);
        setupInputListeners();
        updateBackground();
    }

    /**
     * The menus are built once the conversation's own onCreate has looked up what their items depend on.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupMenu();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        resetSearch();
        sharedText = intent.getStringExtra("sharedText");
        initChatData();
        fileTransferViewModel.init(getChatId(), chatManager, chatItems);
        clearChatState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerChatListener();
        chatAdapter.resumeMedia();
        notifier.cancelChatNotification(null, getChatId());
        chatManager.markAsRead(this, System.currentTimeMillis());
        setupAdapter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        chatManager.setChatInForeground(getChatId(), false);
        chatAdapter.pauseMedia();
        sendComposingIdle();
        storeDraft();
        if (inputWave.isRecording()) {
            inputWave.stopRecording();
            inputWave.hideView();
            inputCompose.setInputEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (chatAdapter != null) {
            chatAdapter.bindTimestampAll();
        }
        inputWave.release();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
    }

    public boolean isWindowFocused() {
        return windowFocused;
    }

    @Override
    public void onBackPressed() {
        if (inputMode != InputMode.NONE && inputMode != InputMode.KEYBOARD) {
            setInputMode(InputMode.NONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Marks the chat as the one on screen, so its messages are shown rather than notified.
     */
    protected void registerChatListener() {
        chatManager.setChatInForeground(getChatId(), true);
    }

    /**
     * Runs the chat's work again for a reused screen.
     */
    protected void clearChatState() {
        setupAdapter();
    }

    protected void unregisterReceivers() {
        if (muteDialog != null) {
            muteDialog.dismiss();
            muteDialog = null;
        }
    }

    /**
     * Runs the work queued while the screen was not ready for it.
     */
    protected final void runScheduledTasks() {
        List<Runnable> tasks;
        synchronized (scheduledTasks) {
            tasks = new ArrayList<>(scheduledTasks);
            scheduledTasks.clear();
        }
        for (Runnable task : tasks) {
            uiHandler.post(task);
        }
    }

    /**
     * Lets the user type once the chat is ready; shared text or the stored draft is put in.
     */
    protected final void enableComposeEditing() {
        inputCompose.setInputEnabled(true);
        uiHandler.post(new PendingMessageSender(this));
    }

    final ChatId getThreadId() {
        return getChatId();
    }

    final void setInputText(String text) {
        inputCompose.getEditText().setText(text);
        inputCompose.getEditText().setSelection(inputCompose.getEditText().getText().length());
    }

    private void storeDraft() {
        String text = inputCompose.getEditText().getPlainText();
        if (!TextUtils.isEmpty(text)) {
            MessagingApi.setDraft(getChatId(), text);
        }
    }

    protected final String getAction(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getData() != null ? getContentResolver().getType(intent.getData()) : intent.getAction();
    }

    // ---------------------------------------------------------------------------------------------
    // History
    // ---------------------------------------------------------------------------------------------

    /**
     * Builds the loader for the conversation's history.
     */
    protected final void loadChat() {
        historyLoader = new ChatHistoryLoader.Builder(this).setChatId(getChatId()).build();
        hasMoreHistory = true;
        pagedHistory = getChatId().isSingleChat() || getChatId().isGroupChat();
    }

    /**
     * Display preferences changed: the list is drawn again from the loaded history.
     */
    final void loadChat(boolean scroll) {
        chatAdapter.notifyDataSetChanged();
        if (scroll) {
            scrollToBottom();
        }
    }

    /**
     * Loads the newest page of the history (initial) or the page before the oldest item shown.
     */
    protected final void loadHistory(boolean initial) {
        if (historyLoader == null || historyLoading || (!initial && !hasMoreHistory)) {
            return;
        }
        historyLoading = true;
        if (initial) {
            new LoadChatTask(this).execute();
        } else {
            new LoadHistoryTask(this, oldestTimestamp()).execute();
        }
    }

    private long oldestTimestamp() {
        ChatItem oldest = chatItems.isEmpty() ? null : chatItems.getItem(0);
        return oldest != null ? oldest.getLocalTimestamp() : System.currentTimeMillis();
    }

    protected final boolean isHistoryLoading() {
        return historyLoading;
    }

    /**
     * Turns stored messages into list items.
     */
    final void parseHistoryMessage(ChatMessage message, List<ChatItem> items) {
        ChatItem item = ChatItemFactory.createItemFromMessage(message,
                localPhoneNumber != null ? localPhoneNumber.getNumber() : "");
        if (item != null) {
            Integer pending = pendingTransferStates.remove(item.getHistoryId());
            if (pending != null) {
                item.setState(pending);
            }
            items.add(item);
        }
    }

    /**
     * A state that arrived while the history was loading; it is applied when the item is loaded.
     */
    protected final void putTransferState(HistoryId historyId, int state) {
        pendingTransferStates.put(historyId, state);
    }

    final void onHistoryLoaded(List<ChatItem> items, boolean initial, boolean hasMore) {
        historyLoading = false;
        hasMoreHistory = hasMore;
        ViewUtils.setVisibilityIfChanged(loadingWheel, View.GONE);
        if (initial) {
            chatItems.clear();
            chatItems.mergeItems(items);
            // An item the intent points at (from a notification or a search) wins over the
            // first unread one.
            HistoryId target = getIntent().getParcelableExtra("autoScrollToPosition");
            ChatItem targetItem = target != null ? chatItems.getChatItem(target) : null;
            int newest = chatAdapter.findAndMarkNewest();
            if (targetItem != null) {
                getIntent().removeExtra("autoScrollToPosition");
                scrollToItem(targetItem);
            } else if (newest >= 0) {
                uiHandler.post(new ScrollToPositionRunnable(this, newest));
            } else {
                scrollToBottom();
            }
        } else {
            chatItems.prependItems(items);
        }
        updateEmptyState();
    }

    final void prepareScroll() {
        chatAdapter.setScrollPending(true);
        chatList.requestScrollAfterLayout();
    }

    /**
     * Empties the list; the history is loaded again when the screen resumes.
     */
    protected final void resetChatView() {
        chatItems.clear();
        chatAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Shows the hint of an empty conversation, or the list.
     */
    public void updateEmptyState() {
        boolean empty = chatItems == null || chatItems.isEmpty();
        View emptyView = findViewById(R.id.chat_empty_hint);
        if (emptyView != null) {
            ViewUtils.setVisibilityIfChanged(emptyView, empty && !historyLoading ? View.VISIBLE : View.GONE);
        }
    }

    final void scrollToBottom() {
        uiHandler.post(new BaseChatScrollToItemRunnable(this, null));
    }

    final void scrollToItem(ChatItem item) {
        uiHandler.post(new BaseChatScrollToItemRunnable(this, item));
    }

    /**
     * Applies the chosen chat wallpaper.
     */
    final void updateBackground() {
        View background = findViewById(R.id.chat_background);
        if (background == null) {
            return;
        }
        // 0 is a picture of the user's own; any other choice shows the theme's background.
        String path = JoynPreferences.getUserChatBackground(this);
        if (JoynPreferences.getChatBackground(this) == 0 && path != null && new File(path).exists()) {
            background.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path)));
        } else {
            background.setBackground(null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Items
    // ---------------------------------------------------------------------------------------------

    /**
     * Adds an item on the main thread, after anything already posted.
     */
    protected final void addItemLater(ChatItem item) {
        if (item == null) {
            return;
        }
        List<ChatItem> items = new ArrayList<>(1);
        items.add(item);
        uiHandler.post(new ScrollAfterUpdateRunnable(this, items, item));
    }

    protected final void insertItem(ChatItem item) {
        addItemLater(item);
    }

    /**
     * The stored state of an item replaces the one shown; an unknown item is added.
     */
    protected final void replaceItem(ChatItem item) {
        if (item == null) {
            return;
        }
        ChatItem shown = chatItems.getChatItem(item.getHistoryId());
        if (shown == null) {
            addItemLater(item);
            return;
        }
        shown.setContent(item.getContent());
        shown.setState(item.getState());
        updateItemOnUi(shown);
    }

    protected final void updateItemOnUi(ChatItem item) {
        uiHandler.post(new NotifyItemChangedRunnable(this, item));
    }

    final void sendTextItem(String contact, String text, HistoryId historyId, long timestamp) {
        addItemLater(ChatItemFactory.createItemAt(ChatItem.TYPE_TEXT, historyId, contact, text, timestamp));
    }

    final void sendLocationItem(String contact, GeolocPush geoloc, HistoryId historyId, long timestamp) {
        addItemLater(ChatItemFactory.createItemAt(ChatItem.TYPE_LOCATION, historyId, contact,
                GeolocPush.formatGeolocToStr(geoloc), timestamp));
    }

    protected final void updateMetadata(@NonNull HistoryId historyId, @NonNull WebLinkMetadataList metadata) {
        ChatItem item = chatItems.getChatItem(historyId);
        // The preview shows the first link of the text.
        if (item instanceof TextItem && !metadata.getMetadataList().isEmpty()) {
            ((TextItem) item).setLinkMetadata(metadata.getMetadataList().get(0));
            updateItemOnUi(item);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // File transfers shown in the list
    // ---------------------------------------------------------------------------------------------

    /**
     * An incoming file offered to this chat.
     */
    protected final void onIncomingFileTransfer(HistoryId historyId, String contact, TransferInfo info,
            boolean autoAccept, byte[] thumbnail, long timestamp) {
        int type = ChatItemFactory.toContentType(info.getContentType());
        ChatItem item = ChatItemFactory.createItemAt(type, historyId, contact, info.getContentUri(), timestamp);
        if (item == null) {
            return;
        }
        item.setData(thumbnail);
        item.setState(autoAccept ? 2 : 0);
        addItemLater(item);
    }

    protected boolean updateTransferItem(HistoryId historyId, int state, String url) {
        ChatItem item = chatItems.findLatestItem(historyId);
        if (item == null) {
            if (historyLoading) {
                putTransferState(historyId, state);
            }
            return false;
        }
        uiHandler.post(new FileTransferStateRunnable(this, item, state, url));
        return true;
    }

    protected final void updateTransferProgress(HistoryId historyId, long total, long transferred) {
        ChatItem item = chatItems.findLatestItem(historyId);
        if (item != null && total > 0) {
            item.setProgress((int) (transferred * 100 / total));
            updateItemOnUi(item);
        }
    }

    protected final void updateTransferStateChange(HistoryId historyId, int state) {
        updateTransferItem(historyId, state, null);
    }

    protected final void showTransferFinished(HistoryId historyId, String fileName) {
        updateTransferItem(historyId, 4, fileName);
    }

    /**
     * result 0: declined, 1: failed processing, anything else: error.
     */
    protected final void showTransferFailed(HistoryId historyId, int result) {
        updateTransferItem(historyId, result == 0 ? 5 : -1, null);
        if (result == 1) {
            uiHandler.post(new ToastRunnable(this, getString(R.string.file_transfer_failed)));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Sending
    // ---------------------------------------------------------------------------------------------

    /**
     * False while nothing can be stored for this chat.
     */
    protected final boolean canProcessOutgoing() {
        if (!hasRecipients() || getChatId() == null || !getChatId().isValid()) {
            Timber.w("Outgoing message not processed: no recipient");
            return false;
        }
        return true;
    }

    @Override
    public void onSendClicked() {
        String text = inputCompose.getEditText().getPlainText();
        if (!TextUtils.isEmpty(text)) {
            sendTextMessage(text);
        }
    }

    /**
     * Stores and sends a text; the item shows at once.
     */
    public final void sendTextMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String messageId = storeTextMessage(text);
        if (messageId == null) {
            Toast.makeText(this, R.string.send_message_error, Toast.LENGTH_SHORT).show();
            return;
        }
        inputCompose.getEditText().clearInput();
        MessagingApi.removeDraft(getChatId());
        sendComposingIdle();
        HistoryId historyId = messageService.findHistoryIdByMessageId(messageId);
        TextItem item = (TextItem) ChatItemFactory.createItem(ChatItem.TYPE_TEXT, historyId, localPhoneNumber.getNumber(), text);
        if (item != null) {
            item.setLocalTimestamp(System.currentTimeMillis());
            item.setState(10);
            prependItem(item);
        }
        sendStoredMessage(messageId);
    }

    /**
     * Stores and sends a location; the item shows at once.
     */
    final void sendLocation(GeolocPush geoloc) {
        String messageId = formatLocationMessage(geoloc);
        if (messageId != null) {
            prependStoredItem(messageService.findHistoryIdByMessageId(messageId));
            sendStoredMessage(messageId);
        }
    }

    /**
     * Shows an entry just stored for sending, as the history has it.
     */
    private void prependStoredItem(HistoryId historyId) {
        prependItem(ChatItemFactory.createItemFromMessage(messageService.getChatMessageById(historyId),
                localPhoneNumber.getNumber()));
    }

    /**
     * A file picked, drawn or recorded for this chat; it goes out by the chat's current way.
     */
    public void sendFileMessage(String filePath) {
        sendSharedFile(filePath, false);
    }

    /**
     * A recorded voice note or a picture from the quick camera.
     */
    final void sendFilePreview(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            sendFileMessage(filePath);
        }
    }

    /**
     * A picture or video the quick camera took and the user sent from its preview.
     */
    @Override
    public void onPictureSent(Uri imageUri) {
        sendFilePreview(imageUri != null ? imageUri.getPath() : null);
    }

    /**
     * A video the quick camera recorded, sent as it is.
     */
    @Override
    public void onPictureSelected(Uri imageUri) {
        sendFilePreview(imageUri.getPath());
    }

    /**
     * A picture picked in the share menu's gallery.
     */
    @Override
    public void onImagePathSelected(String path) {
        sendFileMessage(path);
    }

    @Override
    public void onCameraClosed() {
        closeShareMenu();
    }

    /**
     * The quick camera shows its live preview again: the toolbar follows the share menu's state.
     */
    @Override
    public void onCaptureFinished() {
        refreshToolbar();
    }

    /**
     * The camera opens on the facing it was last used with, which the camera controller keeps.
     */
    @Override
    public boolean isUsingFrontCamera() {
        return JoynPreferences.getIntPref(this, "pref_last_facing", CameraProvider.CameraFacing.BACK.getCameraId())
                == CameraProvider.CameraFacing.FRONT.getCameraId();
    }

    /**
     * A GIF picked in the media menu, by its web address (fetched before it is sent) or its file.
     */
    @Override
    public void sendGif(String filePath) {
        sendFile(new FileTransfer(filePath), true);
    }

    protected final void sendStickerFile(File file) {
        if (file != null) {
            sendFile(new FileTransfer(file.getPath()), true);
        }
    }

    /**
     * A sticker picked in the media menu goes out as a copy in the local stickers folder.
     */
    @Override
    public void sendSticker(@NonNull Uri stickerUri) {
        sendStickerFile(StickerUtils.saveStickerLocally(stickerUri, this));
    }

    /**
     * The chat shows nothing of the stickers page outside the media menu.
     */
    @Override
    public void hideStickers() {
    }

    /**
     * A contact picked on the share menu's contact page goes out as its contact card, the vCard the address book
     * gives for it.
     */
    @Override
    public void onContactSelected(long contactId) {
        Uri contact = ContactsContract.Contacts.getLookupUri(getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        sendFileMessage(FilePathUtils.getFilePathFromUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                contact.getPathSegments().get(2)), this));
    }

    /**
     * A place picked on the share menu's location page.
     */
    @Override
    public void onSendLocation(GeolocPush push) {
        sendLocation(push);
    }

    /**
     * A picked emoji goes into the text being typed.
     */
    @Override
    public EmojiListFragment.EmojiSelectionListener getEmojiListener() {
        return inputCompose.getEditText();
    }

    /**
     * The GIF page's search row (its button and field) takes the text field's place while the page is shown; its
     * button leaves it for the keyboard.
     */
    @Override
    public void setMenuVisible(boolean isMenuVisible, boolean isKeyboardVisible) {
        if (isMenuVisible) {
            inputCompose.hideInputViews();
            inputCompose.showSearchContainer();
        } else {
            inputCompose.refreshLayout();
            if (isKeyboardVisible) {
                setInputMode(InputMode.KEYBOARD);
            }
        }
    }

    /**
     * A search sent from the GIF page's field puts the keyboard away, so the results show.
     */
    @Override
    public void setSearching(boolean isSearching) {
        if (isSearching && inputMode == InputMode.MENU) {
            hideKeyboard();
        }
    }

    @Override
    public ChatCustomEditText getSearchField() {
        return inputCompose.getSearchView();
    }

    @Override
    public View getSearchButton() {
        return inputCompose.getBackButton();
    }

    protected void sendFileByPath(String filePath, boolean showLoadingDialog) {
        sendSharedFile(filePath, showLoadingDialog);
    }

    protected void sendMultipleFiles(String[] paths) {
        for (String path : paths) {
            sendSharedFile(path, false);
        }
    }

    protected void sendSharedFile(String filePath, boolean showLoadingDialog) {
        handleSharedFilePath(filePath, showLoadingDialog, false);
    }

    /**
     * Prepares a shared file off the main thread (copy, size check) and sends it; preview true
     * lets the user look at it first.
     */
    protected final void handleSharedFilePath(String filePath, boolean showLoadingDialog, boolean preview) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        FileTransfer file = new FileTransfer(filePath);
        if (preview) {
            startActivityForResult(createPreviewIntent(file, isOutgoingEnabled()), REQUEST_FILE_PREVIEW);
            return;
        }
        new SendFileTask(this, file, showLoadingDialog, false).execute();
    }

    /**
     * Sends a file; confirmed false asks first for files over the warning size.
     */
    protected final void sendFile(FileTransfer file, boolean confirmed) {
        new SendFileTask(this, file, false, confirmed).execute();
    }

    /**
     * The file is ready and checked: it is stored and sent over RCS.
     */
    protected void onFileTransferReady(FileTransfer file) {
        sendFileTransfer(file, false, true);
    }

    /**
     * Stores the file (unless done already) and hands it to the chat manager.
     */
    final void sendFileTransfer(FileTransfer file, boolean alreadyStored, boolean confirmed) {
        if (!alreadyStored) {
            file.setData(MessagingApi.createFileThumbnail(file.getFilePath(), file.getMimeType()));
            String messageId = storeOutgoingFile(file);
            if (messageId == null) {
                uiHandler.post(new ToastRunnable(this, getString(R.string.send_message_error)));
                return;
            }
            file.setMsgId(messageId);
            file.setHistoryId(messageService.findHistoryIdByMessageId(messageId));
            prependStoredItem(file.getHistoryId());
        }
        chatManager.sendFileTransfer(this, file.getMsgId());
    }

    protected final Intent createPreviewIntent(FileTransfer file, boolean isMms) {
        return FileTransferActivity.createIntent(this, file, isMms);
    }

    /**
     * Text or files shared into the chat from another app.
     */
    protected final void handleSharedIntent(Intent intent) {
        String text = intent.getStringExtra("sharedText");
        if (!TextUtils.isEmpty(text)) {
            setInputText(text);
        }
        // Forwarded messages come as history ids and are sent again the way this chat re-sends items
        ArrayList<HistoryId> forwardIds = intent.getParcelableArrayListExtra("telekom.intent.extra.forwardmessages");
        if (!CollectionUtils.isEmpty(forwardIds)) {
            List<ChatItem> forwarded = new ArrayList<>(forwardIds.size());
            for (HistoryId id : forwardIds) {
                ChatMessage message = messageService.getChatMessageById(id);
                if (message != null) {
                    forwarded.add(ChatItemFactory.createItemFromMessage(message, localPhoneNumber.getNumber()));
                }
            }
            prependItems(forwarded);
        }
        String[] files = intent.getStringArrayExtra("sharedFiles");
        if (files == null || files.length == 0) {
            return;
        }
        if (files.length == 1) {
            sendFileByPath(files[0], true);
        } else {
            sendMultipleFiles(files);
        }
    }

    protected final void showUnsupportedMms() {
        showInfoDialog(getString(R.string.chat_mms_unsupported_content));
    }

    protected final void showInfoDialog(String message) {
        new com.meldalio.joyn.common.ui.dialogs.InfoDialog.Builder(this)
                .setTitleResId(R.string.file_send_dialog_title)
                .setMessageText(message)
                .setButtonLabelRes(R.string.info_dialog_ok)
                .create()
                .show();
    }

    // ---------------------------------------------------------------------------------------------
    // Compose bar
    // ---------------------------------------------------------------------------------------------

    protected boolean hasInputText() {
        return !TextUtils.isEmpty(inputCompose.getEditText().getPlainText());
    }

    /**
     * Live location needs the RCS service and the messaging API.
     */
    protected boolean isChatActive() {
        return RcsSettings.getInstance().isServiceActivated()
                && com.meldalio.joyn.messaging.chat.rcs.RcsChatController.isMessagingApiReady();
    }

    final void setInputMode(InputMode mode) {
        if (inputMode == mode) {
            return;
        }
        InputMode previous = inputMode;
        inputMode = mode;
        if (previous == InputMode.MENU) {
            EventBus.getDefault().postSticky(new MenuOptionState(mediaMenu.getSelectedItem(), MenuOptionState.Visibility.HIDE));
            mediaMenu.hide();
            inputCompose.setMediaSelected(false);
        }
        if (previous == InputMode.SHARE) {
            shareMenu.collapse();
            inputCompose.setShareSelected(false);
        }
        switch (mode) {
            case KEYBOARD:
                inputCompose.getEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(inputCompose.getEditText(), 0);
                }
                break;
            case MENU:
                hideKeyboard();
                mediaMenu.updateItems(getMediaMenuItems());
                mediaMenu.show();
                EventBus.getDefault().postSticky(new MenuOptionState(mediaMenu.getSelectedItem()));
                inputCompose.setMediaSelected(true);
                break;
            case SHARE:
                hideKeyboard();
                shareMenu.setItems(getShareMenuItems());
                shareMenu.show(false);
                inputCompose.setShareSelected(true);
                break;
            default:
                hideKeyboard();
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputCompose.getEditText().getWindowToken(), 0);
        }
    }

    final void hideMenuAndKeyboard() {
        setInputMode(InputMode.NONE);
    }

    final void setupMenu() {
        mediaMenu.updateItems(getMediaMenuItems());
        shareMenu.setItems(getShareMenuItems());
    }

    protected void openShareMenu() {
        setInputMode(InputMode.SHARE);
    }

    protected final void closeShareMenu() {
        if (inputMode == InputMode.SHARE) {
            setInputMode(InputMode.NONE);
        }
    }

    /**
     * The location page is the one opened from a location request.
     */
    protected final void showSharedMenu() {
        shareMenu.setItems(getShareMenuItems());
    }

    final void enableFullScreenMode() {
        hideActionBar();
        inputCompose.setVisibility(View.GONE);
    }

    final void disableFullScreenMode() {
        showActionBar();
        inputCompose.setVisibility(View.VISIBLE);
    }

    /**
     * Re-reads the input state: compose method, counter and send button.
     */
    final void refreshContent() {
        inputCompose.refreshLayout();
        updateSendButton();
    }

    /**
     * Rebuilds the menus after the compose state changed.
     */
    final void loadContent() {
        setupMenu();
        invalidateOptionsMenu();
    }

    /**
     * Asks to clear the history; see the menu's confirmation dialog.
     */
    final void setupContent() {
        deleteSelectedItems();
    }

    /**
     * The input stays usable; with something to send the send button takes the place of share and mic.
     */
    final void updateSendButton() {
        inputCompose.setSendAllowed(true);
        inputCompose.scheduleActions(hasInputText());
    }

    protected final void refreshSendState() {
        updateSendButton();
    }

    protected final void refreshSmsState() {
        updateSendButton();
        invalidateOptionsMenu();
    }

    /**
     * On each change of the text: the counter is cleared (SMS and MMS set theirs next) and send follows the text.
     */
    protected final void updateSmsCounterState() {
        inputCompose.setCounterText(null);
        updateSendButton();
    }

    @Override
    public void onLengthExceeded(int maxLength) {
        hintTooltip.setText(getString(R.string.chat_message_too_long, maxLength));
        hintTooltip.setVisibleDuration(3000);
        hintTooltip.show();
    }

    @Override
    public void onBackPressed2() {
        setInputMode(InputMode.NONE);
    }

    @Override
    public void onTextLayoutChanged() {
        updateSendButton();
    }

    /**
     * The user typed: the peer sees the composing state, sent again at most every few seconds.
     */
    @Override
    public void onTextEdited() {
        updateSendButton();
        long now = System.currentTimeMillis();
        if (now - lastComposingTime > COMPOSING_REFRESH && !isOutgoingEnabled()) {
            lastComposingTime = now;
            chatManager.sendComposing(this, true);
        }
    }

    @Override
    public void onImageSent(Uri gifUri) {
        sendGif(gifUri.getPath());
    }

    @Override
    public void onImageInserted(Uri gifUri) {
        updateSendButton();
    }

    /**
     * Ends the composing state the peers see, if one was sent.
     */
    final void sendComposingIdle() {
        if (lastComposingTime != 0L) {
            lastComposingTime = 0L;
            chatManager.sendComposingIdle(this);
        }
    }

    @Override
    public void onCameraClicked() {
        openShareMenu();
    }

    @Override
    public void onMicClicked() {
        setInputMode(InputMode.NONE);
        inputCompose.setInputEnabled(false);
        if (!inputWave.startRecording()) {
            inputCompose.setInputEnabled(true);
        }
    }

    /**
     * The held mic records; it stays enabled, so letting it go is seen.
     */
    @Override
    public void onMicLongPressed() {
        setInputMode(InputMode.NONE);
        inputWave.startRecording();
    }

    /**
     * Letting go of the held mic ends the recording, which then waits to be sent or cancelled, as after a timeout.
     */
    @Override
    public void onMicReleased() {
        if (inputWave.isRecording()) {
            inputWave.stopRecording();
            inputCompose.setInputEnabled(false);
            inputWave.showButtons();
        }
    }

    @Override
    public void onMediaClicked() {
        setInputMode(inputMode == InputMode.MENU ? InputMode.KEYBOARD : InputMode.MENU);
    }

    @Override
    public void onSwipeUp() {
        if (inputMode == InputMode.SHARE) {
            shareMenu.show(true);
        }
    }

    @Override
    public void onSwipeDown() {
        setInputMode(InputMode.NONE);
    }

    @Override
    public void onShareClicked() {
        if (inputMode == InputMode.SHARE) {
            closeShareMenu();
        } else {
            openShareMenu();
        }
    }

    @Override
    public void onSearchToggled(boolean active) {
        if (!active) {
            resetSearch();
        }
    }

    @Override
    public void onSendEnabledChanged(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    /**
     * Shows the typing indicator while the peer is composing.
     */
    protected final void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            ViewUtils.setVisibilityIfChanged(loadingView, visible ? View.VISIBLE : View.GONE);
        }
        uiHandler.post(new BaseChatTypingStateRunnable(this, visible));
    }

    final String getTypingText() {
        return getString(R.string.chat_is_typing);
    }

    /**
     * Clears the typing subtitle.
     */
    protected void clearSubtitle() {
        setSubTitleIcon(0);
        setSubTitle((CharSequence) null);
    }

    protected void refreshToolbar() {
        refreshActionBar();
    }

    // ---------------------------------------------------------------------------------------------
    // Info box
    // ---------------------------------------------------------------------------------------------

    /**
     * Shows the box of another client being active for this account, or of the RCS service being
     * off; true if one is shown.
     */
    protected boolean showStatusBox() {
        if (multiClientController != null && !multiClientController.isServiceAvailable()) {
            infoBox.show(6);
            infoBox.setOnClickListener(new BaseChatAttachmentCloseListener(this));
            return true;
        }
        if (!RcsSettings.getInstance().isServiceActivated()) {
            infoBox.show(5);
            infoBox.setOnClickListener(new BaseChatStartControllerListener(this));
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // List clicks, selection and search
    // ---------------------------------------------------------------------------------------------

    /**
     * The row's controls removed the item: a failed item is deleted, a running transfer
     * cancelled.
     */
    @Override
    public void onItemDismissed(ChatItem item) {
        if (item != null) {
            deleteItem(item);
        }
    }

    /**
     * A failed file transfer is retried once storage may be written; other items are sent again.
     */
    @Override
    public void onItemRetried(ChatItem item) {
        if (item == null) {
            return;
        }
        if (item.isFileTransfer() && !item.isXms()) {
            fileTransferViewModel.requestStoragePermission(item);
        } else {
            resendItem(item);
        }
    }

    /**
     * An accepted file is downloaded once storage may be written; a declined one is rejected.
     */
    @Override
    public void onTransferAnswered(ChatItem item, boolean accepted) {
        if (item == null || !HistoryId.isValid(item.getHistoryId())) {
            return;
        }
        if (accepted) {
            fileTransferViewModel.downloadTransfer(item.getHistoryId());
        } else {
            fileTransferViewModel.rejectTransfer(item.getHistoryId());
        }
    }

    @Override
    public void onScrollPending() {
        chatAdapter.setScrollPending(false);
        scrollToBottom();
    }

    final void updateActionModeSelection(ActionMode mode, int position) {
        if (mode == null || position < 0) {
            return;
        }
        chatAdapter.setSelectionMode(true);
        uiHandler.post(new UpdateSelectionRunnable(this, position, mode));
    }

    /**
     * Long press on a text: the system's share sheet gets the text.
     */
    final void invokeSystemUI(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        chatList.setBubbleTapListener(new SelectionListener(this, mode));
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (onOptionsItemSelected(item.getItemId())) {
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        chatList.setBubbleTapListener(null);
        uiHandler.post(new ClearSelectionRunnable(this));
    }

    final void copyItemsToClipboard(List<ChatItem> items) {
        StringBuilder text = new StringBuilder();
        for (ChatItem item : items) {
            if (item.hasText()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(item.getContent());
            }
        }
        invokeSystemUI(text.toString());
        Toast.makeText(this, R.string.chat_copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    final void deleteItems(List<ChatItem> items) {
        for (ChatItem item : items) {
            deleteItem(item);
        }
        updateEmptyState();
    }

    final void resendItems(List<ChatItem> items) {
        for (ChatItem item : items) {
            resendItem(item);
        }
    }

    /**
     * Hands the selected messages to the forward screen.
     */
    final void forwardItems(List<ChatItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        ArrayList<HistoryId> ids = new ArrayList<>(items.size());
        for (ChatItem item : items) {
            ids.add(item.getHistoryId());
        }
        Intent intent = new Intent(this, ForwardToActivity.class);
        intent.setAction("telekom.intent.action.forward");
        intent.putParcelableArrayListExtra("telekom.intent.extra.forwardmessages", ids);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateMenu(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        nextItem = menu.findItem(R.id.menu_item_next);
        previousItem = menu.findItem(R.id.menu_item_previous);
        if (searchItem != null) {
            MenuItemCompat.setOnActionExpandListener(searchItem, new SearchMenuExpandListener(this, menu));
            View actionView = MenuItemCompat.getActionView(searchItem);
            if (actionView instanceof SearchView) {
                ((SearchView) actionView).setOnQueryTextListener(new SearchQueryListener(this));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean searching = !TextUtils.isEmpty(searchQuery);
        if (nextItem != null) {
            nextItem.setVisible(searching);
        }
        if (previousItem != null) {
            previousItem.setVisible(searching);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.menu_item_next) {
            chatAdapter.addItemClickListener(new ScrollToPositionListener(this));
            return true;
        }
        if (itemId == R.id.menu_item_previous) {
            chatAdapter.removeItemClickListener(new ScrollPositionListener(this));
            return true;
        }
        return super.onOptionsItemSelected(itemId);
    }

    /**
     * Looks for the words in the loaded messages, off the main thread.
     */
    final void startSearch(String query) {
        searchQuery = query;
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (TextUtils.isEmpty(query) || query.trim().isEmpty()) {
            chatAdapter.clearFilter();
            chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
            updateSearchReference();
            return;
        }
        showProgressDialog(true);
        searchTask = new SearchTask(this, query);
        searchTask.execute();
    }

    protected void resetSearch() {
        searchQuery = null;
        if (chatAdapter != null) {
            chatAdapter.clearFilter();
            chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
        }
    }

    final void updateSearchReference() {
        chatAdapter.addItemSelectionListener(new SelectionStateListener(this));
        invalidateOptionsMenu();
    }

    final void showProgressDialog(boolean show) {
        ViewUtils.setVisibilityIfChanged(loadingWheel, show ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------------------------------------
    // Menu actions shared by the conversations
    // ---------------------------------------------------------------------------------------------

    protected final void openPersonalization() {
        startActivity(PersonalizationPreferencesActivity.createIntent(this));
    }

    /**
     * Leaves the conversation screen.
     */
    protected final void closeChat() {
        chatManager.setChatInForeground(getChatId(), false);
        finish();
    }

    final void dismissMuteDialog() {
        if (muteDialog != null) {
            muteDialog.dismiss();
            muteDialog = null;
        }
        invalidateOptionsMenu();
    }

    // ---------------------------------------------------------------------------------------------
    // Results
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_PREVIEW && resultCode == Activity.RESULT_OK && data != null) {
            FileTransfer file = data.getParcelableExtra("fileName");
            if (file != null) {
                onFileTransferReady(file);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Background work
    // ---------------------------------------------------------------------------------------------

    /**
     * Counts how far the user scrolled up; near the top the next older page is loaded.
     */
    static final class ChatScrollListener extends RecyclerView.OnScrollListener {
        private final WeakReference<BaseChatActivity> activityRef;
        int scrolledDistance;

        ChatScrollListener(BaseChatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrolledDistance -= dy;
            BaseChatActivity activity = activityRef.get();
            if (activity != null && dy < 0 && activity.layoutManager.findFirstVisibleItemPosition() <= 2) {
                activity.loadHistory(false);
            }
        }
    }

    /**
     * Loads the newest page of the history.
     */
    static final class LoadChatTask extends AsyncTask<Void, Void, List<ChatItem>> {
        private final WeakReference<BaseChatActivity> activityRef;
        private boolean hasMore;

        LoadChatTask(BaseChatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            BaseChatActivity activity = activityRef.get();
            if (activity != null) {
                activity.uiHandler.post(new ScrollToBottomRunnable(this, activity));
            }
        }

        @Override
        protected List<ChatItem> doInBackground(Void... params) {
            List<ChatItem> items = new ArrayList<>();
            BaseChatActivity activity = activityRef.get();
            if (activity == null || activity.historyLoader == null) {
                return items;
            }
            ChatHistoryLoader.HistoryPage page = activity.historyLoader.loadInitial(activity.pagedHistory);
            if (page != null) {
                hasMore = page.hasMore;
                for (ChatMessage message : page.messages) {
                    activity.parseHistoryMessage(message, items);
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<ChatItem> items) {
            BaseChatActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onHistoryLoaded(items, true, hasMore);
            }
        }
    }

    /**
     * Loads the page of the history before the oldest item shown.
     */
    static final class LoadHistoryTask extends AsyncTask<Void, Void, List<ChatItem>> {
        private final WeakReference<BaseChatActivity> activityRef;
        private final long reference;
        private boolean hasMore;

        LoadHistoryTask(BaseChatActivity activity, long reference) {
            this.activityRef = new WeakReference<>(activity);
            this.reference = reference;
        }

        @Override
        protected List<ChatItem> doInBackground(Void... params) {
            List<ChatItem> items = new ArrayList<>();
            BaseChatActivity activity = activityRef.get();
            if (activity == null || activity.historyLoader == null) {
                return items;
            }
            ChatHistoryLoader.HistoryPage page = activity.historyLoader.loadPrevious(reference, activity.pagedHistory);
            if (page != null) {
                hasMore = page.hasMore;
                for (ChatMessage message : page.messages) {
                    activity.parseHistoryMessage(message, items);
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<ChatItem> items) {
            BaseChatActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onHistoryLoaded(items, false, hasMore);
                activity.uiHandler.post(new RefreshRunnable(this, activity));
            }
        }
    }

    /**
     * Checks a file before it is sent: it must exist and not exceed the transfer limit; a large
     * file is confirmed first. Status 7 is a failure.
     */
    static final class SendFileTask extends AsyncTask<Void, Void, Integer> {
        private final WeakReference<BaseChatActivity> activityRef;
        final FileTransfer transfer;
        final boolean alreadyStored;
        private final boolean showLoadingDialog;
        private final boolean confirmed;
        ProgressDialog progressDialog;

        SendFileTask(BaseChatActivity activity, FileTransfer transfer, boolean showLoadingDialog, boolean confirmed) {
            this.activityRef = new WeakReference<>(activity);
            this.transfer = transfer;
            this.showLoadingDialog = showLoadingDialog;
            this.confirmed = confirmed;
            this.alreadyStored = transfer.getMsgId() != null;
        }

        @Override
        protected void onPreExecute() {
            BaseChatActivity activity = activityRef.get();
            if (activity != null && showLoadingDialog) {
                activity.runOnUiThread(new ShowDownloadDialogRunnable(this, activity));
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            BaseChatActivity activity = activityRef.get();
            if (activity == null) {
                return 7;
            }
            if (transfer.getFilePath().startsWith("http")) {
                // A file given by its web address (a GIF of the media menu) is fetched first
                File fetched = new File(FilePathUtils.getDirectoryForType(transfer.getMimeType()),
                        System.currentTimeMillis() + "_" + Uri.parse(transfer.getFilePath()).getLastPathSegment());
                fetched.getParentFile().mkdirs();
                try (InputStream in = new URL(transfer.getFilePath()).openStream();
                     OutputStream out = new FileOutputStream(fetched)) {
                    FileUtils2.copyStream(in, out);
                } catch (IOException e) {
                    Timber.w(e, "File not fetched");
                    return 7;
                }
                transfer.setFilePath(fetched.getPath());
            }
            File file = new File(transfer.getFilePath());
            if (!file.exists() || file.length() == 0) {
                return 7;
            }
            long maxSize = RcsSettings.getInstance().getMaxFileTransferSize() * 1024L;
            if (maxSize > 0 && file.length() > maxSize && !activity.isOutgoingEnabled()) {
                activity.runOnUiThread(new ShowInfoDialogRunnable(this, activity,
                        activity.getString(R.string.file_transfer_too_large)));
                return 8;
            }
            if (!confirmed && file.length() > LARGE_FILE_WARNING) {
                activity.runOnUiThread(new ShowConfirmDialogRunnable(this, activity,
                        activity.getString(R.string.file_send_dialog_subtitle, file.getName()), transfer));
                return 9;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer status) {
            BaseChatActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new HideDownloadDialogRunnable(this, status, activity));
            if (status == 0) {
                if (activity.isSearchMode() || activity.isOutgoingEnabled()) {
                    activity.onFileTransferReady(transfer);
                } else {
                    activity.sendFileTransfer(transfer, alreadyStored, true);
                }
                if (transfer.getHistoryId() != null) {
                    activity.uiHandler.post(new FilePathUpdateRunnable(this, activity));
                }
            }
        }
    }

    /**
     * Searches the loaded messages for the words.
     */
    static final class SearchTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<BaseChatActivity> activityRef;
        final String query;

        SearchTask(BaseChatActivity activity, String query) {
            this.activityRef = new WeakReference<>(activity);
            this.query = query;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BaseChatActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            String word = query.trim().toLowerCase();
            for (int i = 0; i < activity.chatItems.getSize(); i++) {
                ChatItem item = activity.chatItems.getItem(i);
                if (item != null && item.hasText() && item.getContent() != null
                        && item.getContent().toLowerCase().contains(word)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean found) {
            BaseChatActivity activity = activityRef.get();
            if (activity != null && !isCancelled()) {
                activity.runOnUiThread(new ProcessTextRunnable(this, activity, found));
            }
        }
    }
}
