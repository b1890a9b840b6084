package com.meldalio.joyn.messaging.chat.rcs;

import com.brasavik.rcs.core.content.StickerContent;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.FileTransfer2;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.transfer.FileTransferInfo;
import com.meldalio.rcslib.core.transfer.FileTransferInvitationEvent;
import com.meldalio.rcslib.core.transfer.IncomingFileTransferResumingEvent;
import com.meldalio.rcslib.core.transfer.NameHolder;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Handles file transfer related actions, such as invitations, progress updates and error handling.
 *
 */
public final class FileTransferController extends BaseEventBusSubscriber {

    // @formatter:off

    /** Cached file transfer sessions. */
    private Map<String, FileTransfer2> sessions;

    /** Cached chat manager. */
    private final ChatManager chatManager;

    /** Listener attached to every cached session. */
    private final FileTransferSessionListener sessionListener;

    /** The scheduler used to clear expired file transfer sessions. */
    private FileTransferExpiryScheduler cleanupScheduler;

    /** Expired files callback adapter. */
    private final FileTransferExpiryScheduler.Listener cleanupListener = new FileTransferCallbackAdapter(this);

    /** The capability manager service, used to filter outgoing file transfers. */
    CapabilityManager capabilityManager;

    /** Notification manager, used to notify the user about received files. */
    ChatNotificationManager notificationManager;

    /** Chat history service, used to update the file transfer history. */
    MessagingApi3 chatHistoryService;

    /** Contacts service, updated on file transfer invitations. */
    ContactsApi2 contactsService;

    /** Chat session service, used to start file transfers. */
    MessagingApi2 sessionService;

    /** Used to keep track of the controller's state. */
    private boolean initialized;
    private boolean started;
    // @formatter:on

    /**
     * Class constructor.
     *
     * @param chatManager the chat manager
     */
    public FileTransferController(ChatManager chatManager) {
        // Injection must run before the session listener is built below, because it receives
        // chatHistoryService and would otherwise get null.
        RcsApplication.getRcsComponent().inject(this);
        this.chatManager = chatManager;
        // A concurrent map, because sessions are added and removed from event handlers that may
        // run on other threads; it rejects null keys and values.
        sessions = new ConcurrentHashMap<String, FileTransfer2>();
        // The scheduler's constructor runs a first scheduleCleanup at once, so building the
        // controller already queries the pending downloads.
        cleanupScheduler = new FileTransferExpiryScheduler(RcsApplication.getInstance(), cleanupListener);
        sessionListener = new FileTransferSessionListener(this, chatHistoryService);
    }

    /**
     * Adds the given file transfer session to the cache.
     *
     * @param fileTransfer the session to be cached
     */
    private void addSession(final FileTransfer2 fileTransfer) {
        // The session must be non-null; a session cached under the same ID is replaced.
        final String sessionId = fileTransfer.getSessionId();
        Timber.d("Add session info for session {[sessionID=%s]}", sessionId);
        sessions.put(sessionId, fileTransfer);
        fileTransfer.addEventListener(sessionListener);
    }

    /**
     * Sends a message with the specified file.
     *
     * @param chatId the contact ID
     * @param fileMessageId the file message ID
     * @return the result
     */
    private boolean sendFileMessage(final ChatId chatId, final String fileMessageId) {
        // Only one-to-one chats are sent here, and a blank message ID is rejected before any core
        // call.
        if ((!chatId.isSingleChat()) || StringUtils2.isBlank(fileMessageId)) {
            Timber.w("Unable to send file. Invalid arguments.");
            return false;
        }
        try {
            // Any failure, including an unparsable peer number, marks the message failed so the
            // chat does not show it as pending.
            final FileTransfer2 fileTransfer = sessionService.transferFileFromMessage(PhoneNumber.parse(chatId.peer), fileMessageId);
            addSession(fileTransfer);
            return true;
        } catch (final Exception e) {
            Timber.d(e, "Unable to send file [ chatId: %1$s ; msgId: %2$s ]", chatId, fileMessageId);
            markFileTransferFailed(chatId, fileMessageId);
            return false;
        }
    }

    /**
     * Marks a given file transfer session as failed.
     *
     * @param chatId the chat ID
     * @param fileMessageId the file message ID
     */
    private static void markFileTransferFailed(final ChatId chatId, final String fileMessageId) {
        if (StringUtils2.isBlank(fileMessageId)) {
            Timber.d("Unable to mark file transfer as failed. Invalid file message ID.");
            return;
        }
        // Without a stored message there is no history ID to report, so the message is neither
        // marked failed nor announced.
        final ChatMessage msg = MessagingApi3.getMessage(fileMessageId);
        if (msg == null) {
            Timber.d("Unable to mark file transfer as failed. Invalid file message info.");
            return;
        }
        RichMessaging.getInstance().markChatMessageFailed(fileMessageId);
        final HistoryId messageHistoryId = msg.getHistoryId();
        // Result -1 is the same value the expiry task posts for transfers it marks as failed.
        EventBus.getDefault().post(new ChatHistoryResultEvent(chatId, messageHistoryId, -1));
    }

    /**
     * Attempts to start a new file transfer session for the given file.
     *
     * @param chatController the chat controller, as some of the file transfer functionalities needs to be implemented in
     *            {@link RcsChatController}
     * @param chatId the chat ID
     * @param sessionId the file session ID
     * @return the result
     */
    private boolean startFileSession(final RcsChatController chatController, final ChatId chatId, final String sessionId) {
        try {
            // A null session returns false without marking the message failed; only an exception
            // does that.
            final FileTransfer2 fileTransfer = chatController.sendGroupFile(chatId, sessionId);
            if (fileTransfer == null) {
                return false;
            }
            addSession(fileTransfer);
            return true;
        } catch (final Exception e) {
            Timber.d(e, "Unable to send file [ chatID: %1$s ; msgId: %2$s ]", chatId, sessionId);
            // The file session ID is passed here as the file message ID.
            markFileTransferFailed(chatId, sessionId);
            return false;
        }
    }

    /**
     * Deletes a given file transfer entry from the chat history.
     *
     * @param chatId the chat ID
     * @param historyId the file history ID
     */
    private void deleteFromHistory(final ChatId chatId, final HistoryId historyId) {
        chatHistoryService.deleteEntry(chatId, historyId);
    }

    /**
     * Searches for a given session, even if it isn't cached.
     *
     * @param sessionId the file session ID
     * @return the result chat session
     */
    private FileTransfer2 findSession(final String sessionId) {
        // The session map doesn't accept null keys
        FileTransfer2 session = sessionId == null ? null : sessions.get(sessionId);
        // Looks in the core when the ID is not cached. A session found there is cached so later
        // lookups hit the map. Core errors are logged and give null.
        if (session == null && sessionId != null) {
            try {
                session = sessionService.getFileTransfer(sessionId);
                if (session != null) {
                    Timber.d("Core session {[sessionID=%s]} found; isCached: %b", sessionId,
                            sessions.containsKey(sessionId));
                    addSession(session);
                }
            } catch (final Exception e) {
                Timber.d(e, "Unable to check Core's current sessions [ sessionID: %1$s ]", sessionId);
            }
        }
        return session;
    }

    @Override
    public final void onStart() {
        // Repeated starts are ignored, so super.onStart runs once per start/stop cycle.
        if (!started) {
            super.onStart();
            started = true;
            initialized = true;
        }
    }

    /**
     * Removes a given session from the cache. If it has never been cached, just silently fail.
     *
     * @param sessionId the file session ID
     */
    void removeSession(final String sessionId) {
        // The ID must be non-null, since the concurrent map rejects null keys. An unknown ID is
        // only logged.
        final FileTransfer2 session = sessions.remove(sessionId);
        if (session == null) {
            Timber.d("Unable to remove non-existing session [ sessionID: %1$s ]", sessionId);
            return;
        }
        session.removeEventListener();
    }

    /**
     * Tries to start a file transfer session for the given file ID.
     *
     * @param chatController the chat controller, as not all file transfer related functionalities are implemented in this class
     * @param chatId the chat ID
     * @param fileId the file ID
     * @return the result
     */
    public boolean sendFile(final RcsChatController chatController, final ChatId chatId, final String fileId) {
        // The group check comes first. A chat that is neither group nor one-to-one is refused.
        if (chatId.isGroupChat()) {
            return startFileSession(chatController, chatId, fileId);
        } else if (chatId.isSingleChat()) {
            return sendFileMessage(chatId, fileId);
        }
        return false;
    }

    /**
     * Tries to restart a file transfer session for a given history ID.
     *
     * @param chatId the chat ID
     * @param historyId the file history ID
     * @return the result
     */
    public boolean retryFileTransfer(final ChatId chatId, final HistoryId historyId) {
        final String sessionId = chatHistoryService.getSessionId(historyId);
        final FileTransfer2 session = findSession(sessionId);
        // An unknown or outgoing session is resumed through the core. A cached incoming session is
        // accepted again.
        if (session == null || !session.isIncoming()) {
            if (sessionId != null) {
                try {
                    Timber.v("Retry file transfer [ sessionId: %1$s ]", sessionId);
                    addSession(sessionService.retryFileTransfer(sessionId));
                    EventBus.getDefault().post(new ChatHistoryCountEvent(chatId, historyId, 2));
                    // Only a successful resume returns true. The accept path reports its outcome
                    // through the posted event, not the return value.
                    return true;
                } catch (final Exception e) {
                    Timber.d(e, "Unable to retry file transfer [ sessionId: %1$s ]", sessionId);
                }
            }
            // Reached when the history entry has no session ID or the resume threw.
            EventBus.getDefault().post(new ChatHistoryResultEvent(chatId, historyId, -1));
        } else {
            try {
                session.acceptSession();
            } catch (final Exception e) {
                Timber.w("Unable to retry file transfer session [ sessionId: %1$s ] was already initialized.", sessionId);
            }
            EventBus.getDefault().post(new ChatHistoryCountEvent(chatId, historyId, 2));
        }
        return false;
    }

    /**
     * Attempts to accept or to reject a file transfer session.
     *
     * @param chatId the chat ID
     * @param historyId the file history ID
     * @param accept true if the system should accept the invitation
     * @return the result
     */
    public boolean acceptOrRejectFile(final ChatId chatId, final HistoryId historyId, final boolean accept) {

        // Find the session
        final FileTransfer2 session = findSession(chatHistoryService.getSessionId(historyId));
        if (session == null) {
            // Without a live session, accepting is only possible as an HTTP download. Any other
            // case, including accept with HTTP disabled, deletes the history entry.
            if (accept && RcsSettings.getInstance().isFileTransferHttpEnabled()) {
                try {
                    // Download the file over HTTP
                    final String sessionId = chatHistoryService.getFileTransferId(historyId);
                    Timber.v("Download file through HTTP [ sessionId: %1$s ]" , sessionId);
                    addSession(sessionService.downloadFile(sessionId));
                    chatHistoryService.markFileAccepted(chatId, historyId);
                } catch (final Exception e) {
                    Timber.d(e, "Unable to download file [ chatID: %1$s ; historyID: %2$s ]", chatId, historyId);
                    // A failed download returns before the cleanup is rescheduled.
                    return false;
                }
            } else {
                deleteFromHistory(chatId, historyId);
            }
            // Reschedule the expiry cleanup
            cleanupScheduler.scheduleCleanup();
            return true;
        }
        if (accept) { // Accept file transfer
            try {
                session.acceptSession();
                chatHistoryService.markFileAccepted(chatId, historyId);
                return true;
            } catch (final Exception e) {
                Timber.d(e, "Unable to accept file [ chatID: %1$s ; historyID: %2$s ]", chatId, historyId);
            }
        } else { // Reject file transfer
            // The entry is deleted before rejecting, so it is gone even if reject throws.
            deleteFromHistory(chatId, historyId);
            try {
                session.rejectSession();
                return true;
            } catch (final Exception e) {
                Timber.d(e, "Unable to reject file [ chatID: %1$s ; historyID: %2$s ]", chatId, historyId);
            }
        }
        return false;
    }

    /**
     * Removes the history entry of the given session and posts a file transfer request event.
     *
     * @param sessionId the file session ID
     * @param chatId the chat ID
     * @param contactId the contact ID
     * @param fileInfo the file info
     * @param timestamp the timestamp
     * @return the result
     */
    public boolean notifyFileTransferProgress(final String sessionId, final ChatId chatId, final String contactId,
            final TransferInfo fileInfo, final long timestamp) {
        final HistoryId historyId = chatHistoryService.getHistoryId(sessionId);
        // The history entry is removed before the request event is posted, so the event carries
        // the ID of a deleted entry.
        deleteFromHistory(chatId, historyId);
        EventBus.getDefault().post(new FileTransferRequestEvent(chatId, historyId, contactId, fileInfo, timestamp));
        return true;
    }

    /**
     * Processes a received file: caches its session, sets the local file path, notifies the user and posts the event.
     *
     * @param sessionId the session ID
     * @param chatId the chat ID
     * @param contactId the contact ID
     * @param fileInfo the file info
     * @param isFirst the flag forwarded to the notification and the event
     * @param data the data forwarded with the event
     * @param sendto the value forwarded with the event
     * @return the result
     */
    public boolean receiveFile(final String sessionId, final ChatId chatId, final String contactId, final TransferInfo fileInfo,
            final boolean isFirst, final byte[] data, final long sendto) {
        try {
            final FileTransfer2 fileTransfer = sessionService.getFileTransfer(sessionId);
            if (fileTransfer != null) {
                addSession(fileTransfer);
            }
            // The target directory depends on the MIME and content types. Only the last component
            // of the sender's file name is kept, so the path stays inside that directory.
            fileInfo.setContentUri(FilePathUtils.getStickerAwareDirectory(fileInfo.getContentType(), fileInfo.getThumbnail()) + baseFileName(fileInfo.getName()));

            final HistoryId historyId = chatHistoryService.getHistoryId(sessionId);

            // Send notification
            if (!chatManager.isChatVisible(chatId)) {
                try {
                    // Stickers get their own notification; any other file the file notification.
                    if (StickerContent.isStickerSubtype(fileInfo.getThumbnail())) {
                        notificationManager.showStickerNotification(historyId, chatId);
                    } else {
                        notificationManager.showFileTransferNotification(historyId, chatId, fileInfo.getContentType().toString(), fileInfo.getSize(), isFirst);
                    }
                } catch (final Exception e) {
                    Timber.d(e, "Unable to trigger notification.");
                }
            }

            // Send event to chat manager
            EventBus.getDefault().post(new FileTransferDataEvent(chatId, historyId, contactId, fileInfo, isFirst, data, sendto));
            return true;
        } catch (final Exception e) {
            Timber.d(e, "Unable to process receive file [ chatID: %1$s ; name: %2$s ]", chatId, fileInfo.getName());
        }
        return false;
    }

    /**
     * Returns the last path component of the given file name, so that it names a file inside the target directory.
     *
     * @param fileName the file name
     * @return the base file name
     */
    private static String baseFileName(final String fileName) {
        if (fileName == null) {
            return null;
        }
        // Drops any directory part. For example "dir/../photo.jpg" gives "photo.jpg" and "a/.."
        // gives "..".
        final String name = new File(fileName).getName();
        if (".".equals(name) || "..".equals(name)) {
            // "." and ".." would name the directory itself or its parent, so they become "_" and
            // "__".
            return name.replace('.', '_');
        }
        return name;
    }

    /**
     * Checks whether the given phone number has a file transfer already in progress.
     *
     * @param contact the contact
     * @param fileId the file ID
     *
     * @return the result
     */
    public boolean hasPendingFileTransfer(final String contact, final String fileId) {
        // When both sides support HTTP file transfer, nothing counts as pending and neither
        // sessions nor drafts are checked.
        if (RcsSettings.getInstance().isFileTransferHttpEnabled()) {
            final Capabilities contactCaps = capabilityManager.getCapabilities(PhoneNumber.parse(contact));
            if (contactCaps != null && contactCaps.isFileTransferHttpSupported()) {
                return false;
            }
        }
        try {
            final Collection<FileTransfer2> sessions = sessionService.getFileTransfers(PhoneNumber.parse(contact));

            for (final FileTransfer2 session : sessions) {
                try {
                    // Null and terminated sessions are ignored; an error on one session skips only
                    // that session.
                    if (session != null && !session.isTerminated()) {
                        Timber.d("There's a file being sent to %1$s", contact);
                        return true;
                    }
                } catch (final Exception e) {
                    Timber.d(e, "Unable to check File Transfer session [ contact: %1$s ]", contact);
                }
            }
        } catch (final Exception e) {
            Timber.d(e, "Unable check for outgoing File Transfer sessions [ contact: %1$s ]", contact);
        }
        final List<String> draftFileIds = MessagingApi3.getDraftFileIds(contact);
        // Only the oldest draft may go next. For drafts [A, B], fileId B is pending and A is not.
        // fileId must be non-null when drafts exist.
        if (!CollectionUtils.isEmpty(draftFileIds) && !fileId.equals(draftFileIds.get(0))) {
            Timber.d("There's older draft file(s) wainting to be sent [ contact: %1$s ]", contact);
            return true;
        }
        return false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Listeners are detached before the cache is cleared so cleared sessions no longer call
        // back into this controller.
        for (final FileTransfer2 session : sessions.values()) {
            session.removeEventListener();
        }
        sessions.clear();
        started = false;
        initialized = false;
        cleanupScheduler.stop();
    }

    /**
     * Updates the notifications for a file transfer history entry.
     *
     * @param chatId the chat ID
     * @param messageHistoryID the message history ID
     */
    void updateNotifications(final ChatId chatId, final HistoryId messageHistoryID) {
        try {
            // Outgoing entries have no received-file notification. A null history ID ends in the
            // catch below.
            if (messageHistoryID.getType().isOutgoing()) {
                return;
            }
            notificationManager.updateMessagesNotification();
        } catch (final Exception e) {
            Timber.w("Unable to get session chat ID to update notifications.");
        }
    }

    /**
     * Cancels a file transfer session.
     *
     * @param chatId the chat ID
     * @param historyId the file history ID
     * @param delete true if the message should be deleted
     *
     * @return the result
     */
    public boolean cancelFileTransfer(final ChatId chatId, final HistoryId historyId, final boolean delete) {
        final FileTransfer2 session = findSession(chatHistoryService.getSessionId(historyId));
        // A failed cancel is only logged. The entry is still deleted when asked, and the call
        // always returns true.
        if (session != null) {
            try {
                session.cancelSession();
            } catch (final Exception e) {
                Timber.d(e, "Unable to cancel session [ chatId: %1$s ]", chatId);
            }
        }
        if (delete) {
            Timber.v("Delete entry from DB [ history ID: %1$s ]", historyId);
            chatHistoryService.deleteEntry(chatId, historyId);
        }
        return true;
    }



    /**
     * Processes file url update.
     *
     * @param sessionId the session ID
     *
     * @return the result of the operation
     */
    public boolean onFileUrlUpdate(final String sessionId) {
        final HistoryId historyId = chatHistoryService.getHistoryId(sessionId);
        // Each lookup step must succeed in turn: history ID, message ID, stored message, then a
        // valid chat.
        if (!HistoryId.isValid(historyId)) {
            Timber.w("Unable to process file url update [ sessionId: %1$s ]", sessionId);
            return false;
        }
        final String messageId = chatHistoryService.getMessageId(historyId);
        if (messageId == null) {
            Timber.w("Unable to process file url update, message ID not found [ sessionId: %1$s ]", sessionId);
            return false;
        }
        final ChatMessage chatMessage = MessagingApi3.getMessage(messageId);
        if (chatMessage == null) {
            Timber.w("Unable to process file url update, message info not found [ sessionId: %1$s ]", sessionId);
            return false;
        }
        final ChatId chatId = chatMessage.getChatId();
        if (chatId == null || !chatId.isValid()) {
            Timber.w("Unable to process file url update, chat info not found [ sessionId: %1$s ]", sessionId);
            return false;
        }
        EventBus.getDefault().post(new FileUrlUpdateEvent(chatId, historyId, chatMessage.getContent()));
        return true;
    }

    /**
     * Returns the number of cached file transfer sessions.
     *
     * @return the session count
     */
    public int getSessionCount() {
        return sessions.size();
    }

    /**
     * Processes the file resume.
     *
     * @param sessionId the session ID
     *
     * @return the result of the operation
     */
    public boolean onFileResumed(final String sessionId) {
        try {
            final FileTransfer2 session = sessionService.getFileTransfer(sessionId);
            // The resumed session is cached when the core still has it. The chat ID comes from the
            // history, not from the session.
            if (session != null) {
                addSession(session);
            }
            final HistoryId historyId = chatHistoryService.getHistoryId(sessionId);
            final ChatId chatId = chatHistoryService.getChatId(historyId);
            if (chatId == null || !chatId.isValid()) {
                Timber.w("Invalid chat ID %s", chatId);
                return false;
            }
            EventBus.getDefault().post(new SessionEvent(chatId, historyId, sessionId));
            return true;
        } catch (final Exception e) {
            Timber.d(e, "Unable to process resumed file [ sessionId: %1$s ]", sessionId);
        }
        return false;
    }

    /**
     * Reschedules cleanup.
     */
    void rescheduleCleanup() {
        cleanupScheduler.scheduleCleanup();
    }

    /**
     * Retrieves the chat manager attached to this controller.
     *
     * @return the chat manager
     */
    ChatManager getChatManager() {
        return chatManager;
    }

    /**
     * Global event handler.
     *
     * @param evt the event
     */
    @Subscribe
    public void onEventReceived(final IncomingFileTransferResumingEvent evt) {
        chatManager.updateFileTransfer(evt.sessionId);
    }

    /**
     * Global event handler.
     *
     * @param evt the event
     */
    @Subscribe
    public void onEventReceived(final FileTransferInvitationEvent evt) {
        contactsService.updateContact(evt.contact, evt.contactName);
        // Builds the transfer info from the invitation's raw fields, with the MIME type parsed
        // from its string value.
        final TransferInfo fileInfo = new TransferInfo(evt.fileSize, evt.fileName, evt.contentType, MimeType.fromMimeType(evt.mimeType));
        chatManager.onFileTransferInvitation(evt.sessionId, evt.chatId, evt.contact.getNumber(), fileInfo, evt.autoAccept,
                evt.thumbnail, evt.timestamp, evt.contributionId);
    }

    @Subscribe
    public void onEventReceived(final NameHolder evt) {
        chatManager.onFileTransferName(evt.name);
    }

    @Subscribe
    public void onEventReceived(final FileTransferInfo data) {
        chatManager.updateFileTransfer(data.sessionId);
    }

    /**
     * Sticky, so the last posted flag is delivered as soon as this subscriber registers. Reloading
     * never runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEventReceived(final FlagValue flag) {
        if (flag.empty) {
            chatManager.reloadFileTransfers();
        }
    }
}
