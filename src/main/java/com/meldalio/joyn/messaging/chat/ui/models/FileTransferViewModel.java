/*
 * Drives the chat screen's file transfer actions: accepting, rejecting, retrying, cancelling and
 * downloading transfers through ChatManager. Incoming SMS history entries are routed to the SMS
 * fallback path. Blocking conditions are reported as FileTransferError values on a LiveData that
 * the screen observes. init must run before the transfer actions, because they read the chat ID,
 * manager and repository it stores. Downloads and storage requests go through the inherited
 * permission check, each with its own request code and handler object.
 */
package com.meldalio.joyn.messaging.chat.ui.models;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.provider.Settings;

import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.mms.MmsIntentService;
import com.meldalio.joyn.messaging.chat.mms.MmsNotification;
import com.meldalio.joyn.messaging.chat.mms.MmsUtils;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ChatItemLookup;
import com.meldalio.joyn.messaging.chat.ui.MmsItem;
import com.meldalio.joyn.permissions.ui.models.PermissionsAndroidViewModel;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.SmsMetadataHelper;
import com.meldalio.rcslib.utils.NetworkUtils2;
import timber.log.Timber;

public final class FileTransferViewModel extends PermissionsAndroidViewModel {

    public static final Companion Companion = new Companion((byte) 0);

    public enum FileTransferError {
        FileTooBig,
        NotEnoughStorage,
        RequestWriteSettingsPermission,
        NoNetworkConnectivity
    }

    /**
     * Errors are written only through mutableState and exposed read-only as state; setValue is
     * used, so the methods that post errors must run on the main thread.
     */
    private final MutableLiveData<FileTransferError> mutableState = new MutableLiveData<>();
    private final LiveData<FileTransferError> state = mutableState;

    private ChatId chatId;
    private ChatManager chatManager;
    private ChatItemLookup chatItemRepository;

    public FileTransferViewModel(Application application) {
        super(application);
    }

    public final void init(ChatId chatId, ChatManager chatManager, ChatItemLookup chatItemRepository) {
        this.chatId = chatId;
        this.chatManager = chatManager;
        this.chatItemRepository = chatItemRepository;
    }

    public final void rejectTransfer(HistoryId historyId) {
        // An incoming SMS history entry is answered through the SMS fallback call; every other
        // entry uses the regular file transfer response, here with false.
        if (historyId.getType().isSms() && historyId.getType().isIncoming()) {
            Timber.v("Reject incoming file transfer from SMS fallback. history ID: " + historyId, new Object[0]);
            chatManager.respondToSmsFallbackTransfer(chatId, historyId, false);
        } else {
            Timber.v("Reject incoming file transfer. history ID: " + historyId, new Object[0]);
            chatManager.respondToFileTransfer(chatId, historyId, false);
        }
    }

    public final void cancelTransfer(ChatItem chatItem) {
        // Only queued items with media content are cancelled; anything else returns without
        // contacting the manager.
        if (!chatItem.hasMediaContent() || !chatItem.isQueued()) {
            return;
        }

        chatManager.cancelFileTransfer(chatId, chatItem.getHistoryId());
    }

    public final void downloadTransfer(HistoryId historyId) {
        // An ID with no item in the repository does nothing. Otherwise storage write permission is
        // checked with request code 100, and the handler is bound to the looked-up item.
        ChatItem chatItem = chatItemRepository.getChatItem(historyId);
        if (chatItem != null) {
            checkAndRequestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    100,
                    new FileTransferStateHandler(this, chatItem));
        }
    }

    public final LiveData<FileTransferError> getState() {
        return state;
    }

    public final void requestStoragePermission(ChatItem chatItem) {
        // Uses request code 101, distinct from the download request, and a retry handler bound to
        // the given item.
        checkAndRequestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                101,
                new FileTransferRetryHandler(this, chatItem));
    }

    @Override
    protected final void onPermissionsGranted() {
        // no op
    }

    /**
     * Without an active network only the error is posted. A fallback file is accepted, and
     * acceptIncomingTransfer checks the network again; any other item is retried by its history
     * ID.
     */
    public static final void handleIncomingTransfer(FileTransferViewModel vm, ChatItem chatItem) {
        if (NetworkUtils2.hasNoActiveNetwork(vm.getApplication())) {
            vm.mutableState.setValue(FileTransferError.NoNetworkConnectivity);
            return;
        }

        if (chatItem.isFallbackFile()) {
            vm.acceptIncomingTransfer(chatItem);
            return;
        }

        vm.chatManager.retryFileTransfer(vm.chatId, chatItem.getHistoryId());
    }

    public static final void acceptTransfer(FileTransferViewModel vm, ChatItem chatItem) {
        vm.acceptIncomingTransfer(chatItem);
    }

    public static final void sendMmsItem(FileTransferViewModel vm, ChatItem chatItem) {
        Context context = vm.getApplication();
        // Writing system settings needs an explicit grant unless the platform allows it by default
        if (!IntentLauncher.isBeforeMarshmallow() && !Settings.System.canWrite(context)) {
            vm.mutableState.setValue(FileTransferError.RequestWriteSettingsPermission);
            return;
        }

        // The cast requires an MmsItem; any other ChatItem throws ClassCastException here.
        MmsNotification mmsNotification = MmsUtils.toNotification((MmsItem) chatItem);
        MmsIntentService.downloadMms(vm.getApplication(), mmsNotification, true);
    }

    /**
     * Without a network, an SMS fallback file has its stored content set to empty with state
     * FAILED, and then the error is posted for every item.
     */
    private void acceptIncomingTransfer(ChatItem chatItem) {
        if (NetworkUtils2.hasNoActiveNetwork(getApplication())) {
            if (chatItem.isFallbackFile()) {
                HistoryId historyId = chatItem.getHistoryId();
                SmsMetadataHelper.setSmsFallbackContent(historyId.getRecordId(), "", FileTransferUtils.TransferState.FAILED);
            }
            mutableState.setValue(FileTransferError.NoNetworkConnectivity);
            return;
        }

        HistoryId historyId = chatItem.getHistoryId();
        // Same routing as rejectTransfer, but answering true.
        if (historyId.getType().isSms() && historyId.getType().isIncoming()) {
            Timber.v("Accept incoming file transfer from SMS fallback. history ID: " + historyId, new Object[0]);
            chatManager.respondToSmsFallbackTransfer(chatId, historyId, true);
        } else {
            Timber.v("Accept incoming file transfer. history ID: " + historyId, new Object[0]);
            chatManager.respondToFileTransfer(chatId, chatItem.getHistoryId(), true);
        }
    }

    /**
     * Holds no state; the byte constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() { }

        public Companion(byte marker) {
            this();
        }
    }
}
