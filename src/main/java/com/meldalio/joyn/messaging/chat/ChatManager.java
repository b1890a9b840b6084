package com.meldalio.joyn.messaging.chat;

import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferController;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferService;
import com.meldalio.joyn.messaging.chat.rcs.RcsChatController;
import com.meldalio.joyn.messaging.chat.rcs.TaskQueue;
import com.meldalio.joyn.messaging.chat.rcs.TransferInfo;
import com.meldalio.joyn.messaging.chat.rcs.tasks.ChatTask;
import com.meldalio.joyn.messaging.chat.rcs.tasks.RequestFileTransferFallbackTask;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.messaging.ChatClient;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.LifecycleCallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * The app's entry point to chatting: screens, notifications, services and the core event handlers
 * hand their chat work to it. It owns the session controller ({@link RcsChatController}), the file
 * transfer controller ({@link FileTransferController}) and the {@link TaskQueue} that runs the
 * chat work in order, retrying what fails and deferring what waits for the messaging service. It
 * also knows which chat the user has open, so incoming messages for it are shown instead of
 * notified.
 */
public final class ChatManager implements LifecycleCallback {

    private final Context context;

    private final TaskQueue taskQueue = new TaskQueue();

    private RcsChatController chatController;

    private FileTransferController fileTransferController;

    /** The chat whose screen is resumed, or null. */
    private volatile ChatId foregroundChat;

    /** Chats whose session reported itself usable and not yet gone again. */
    private final Set<ChatId> availableSessions = Collections.synchronizedSet(new HashSet<ChatId>());

    private boolean started;

    public ChatManager(Context context) {
        this.context = context;
    }

    /**
     * The controllers are built on first use: both inject themselves from the component, which is
     * still being built while this manager is created.
     */
    private synchronized RcsChatController chats() {
        if (chatController == null) {
            chatController = new RcsChatController(this);
        }
        return chatController;
    }

    private synchronized FileTransferController transfers() {
        if (fileTransferController == null) {
            fileTransferController = new FileTransferController(this);
        }
        return fileTransferController;
    }

    @Override
    public final synchronized void onStart() {
        if (started) {
            return;
        }
        started = true;
        taskQueue.onStart();
        transfers().onStart();
        chats().onStart();
        Timber.d("Chat manager started");
    }

    @Override
    public final synchronized void onStop() {
        if (!started) {
            return;
        }
        started = false;
        chats().onStop();
        transfers().onStop();
        taskQueue.onStop();
        availableSessions.clear();
        Timber.d("Chat manager stopped");
    }

    // ---------------------------------------------------------------------------------------------
    // The chat on screen
    // ---------------------------------------------------------------------------------------------

    /**
     * Called by the chat screens when they resume (visible true) and pause (false).
     */
    public final void setChatInForeground(@Nullable ChatId chatId, boolean visible) {
        if (visible) {
            foregroundChat = chatId;
        } else if (chatId != null && chatId.equals(foregroundChat)) {
            foregroundChat = null;
        }
    }

    /**
     * True while the chat's screen is resumed.
     */
    public final boolean isChatInForeground(@Nullable ChatId chatId) {
        return chatId != null && chatId.equals(foregroundChat);
    }

    /**
     * True while the chat's screen is resumed and the display is on, so the user can see it.
     */
    public final boolean isChatVisible(@Nullable ChatId chatId) {
        if (!isChatInForeground(chatId)) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager == null || powerManager.isInteractive();
    }

    /**
     * A chat whose group id was replaced by the server's keeps its place on screen.
     */
    public final void updateChatId(String queuedId, String serverId) {
        ChatId current = foregroundChat;
        if (current != null && current.isGroupChat() && queuedId != null && queuedId.equals(current.peer)) {
            foregroundChat = ChatIdFactory.groupChatId(serverId);
        }
        taskQueue.requeueDeferred(serverId);
    }

    public final int getUnreadCount(@NonNull ChatId chatId) {
        return RcsApplication.getRcsComponent().getMessagingApi().getUnreadCount(chatId);
    }

    // ---------------------------------------------------------------------------------------------
    // Sessions
    // ---------------------------------------------------------------------------------------------

    /**
     * A chat's session came up: the work deferred for it gets another try.
     */
    public final void onSessionAvailable(@NonNull ChatId chatId) {
        availableSessions.add(chatId);
        taskQueue.requeueDeferred(chatId.peer);
    }

    public final void onSessionUnavailable(@NonNull ChatId chatId) {
        availableSessions.remove(chatId);
    }

    /**
     * True while the chat's session is up and can carry messages.
     */
    public final boolean isSessionAvailable(@Nullable ChatId chatId) {
        return chatId != null && availableSessions.contains(chatId);
    }

    /**
     * Gives all deferred work another try (the controller calls it when it starts).
     */
    public final void triggerTaskProcessing() {
        taskQueue.requeueDeferred(null);
    }

    /**
     * A file transfer ended: work that waited for it gets another try.
     */
    public final void refresh() {
        taskQueue.requeueDeferred(null);
    }

    /**
     * The IMS connection is back: deferred transfers and chat work get another try.
     */
    public final void reloadFileTransfers() {
        taskQueue.requeueDeferred(null);
    }

    /**
     * Sends what is queued for the chat, now that it is open again.
     */
    public final void refreshChat(@NonNull ChatId chatId) {
        processQueuedMessages(chatId);
        taskQueue.requeueDeferred(chatId.peer);
    }

    /**
     * Number of file transfers running; the transfer service stays in the foreground while any
     * runs.
     */
    public final int getTaskCount() {
        return transfers().getSessionCount();
    }

    // ---------------------------------------------------------------------------------------------
    // Incoming chat events, handed on by the controller's listeners and the core's events
    // ---------------------------------------------------------------------------------------------

    public final void handleIncomingMessage(@NonNull ChatId chatId, InstantMessage message) {
        chats().receiveMessage(chatId, message);
    }

    public final void handleDeliveryStatus(@NonNull ChatId chatId, String messageId, String status) {
        chats().updateDeliveryStatus(chatId, messageId, status);
    }

    /**
     * Delivery status of a message, reported outside of its session.
     */
    public final void updateDeliveryStatus(@NonNull ChatId chatId, String messageId, String status) {
        chats().updateDeliveryStatus(chatId, messageId, status);
    }

    /**
     * Invitation to a group chat.
     */
    public final void acceptChatInvite(@NonNull ChatId groupChatId, String sessionId, @Nullable String replacedSessionId) {
        Timber.d("Group chat invitation {chat: %s, session: %s, replaces: %s}", groupChatId, sessionId, replacedSessionId);
        chats().handleChatInvite(groupChatId, sessionId, null, false);
    }

    /**
     * Invitation to a one-to-one chat, with the message it opened with; its session is followed
     * from then on, so that each message it brings is shown or notified.
     */
    public final void handleSingleChatInvite(@NonNull ChatId chatId, String sessionId, InstantMessage firstMessage,
            boolean storeAndForward) {
        if (sessionId != null) {
            chats().checkAutoCreatedSession(sessionId);
        }
        chats().handleChatInvite(chatId, sessionId, firstMessage, storeAndForward);
    }

    /**
     * A chat session the core opened by itself for a file transfer over HTTP.
     */
    public final void checkAutoCreatedSession(String sessionId) {
        chats().checkAutoCreatedSession(sessionId);
    }

    // ---------------------------------------------------------------------------------------------
    // Sending
    // ---------------------------------------------------------------------------------------------

    /**
     * Sends a message already stored in the history.
     */
    public final void sendMessage(@NonNull ChatClient client, final String messageId) {
        final ChatId chatId = client.getChatId();
        enqueue(new ChatOperation(chatId, "send", messageId, false, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().sendMessage(chatId, messageId);
            }
        }));
    }

    public final void sendText(@NonNull ChatClient client, String messageId) {
        sendMessage(client, messageId);
    }

    /**
     * Sends a reply that was stored from a notification or the car.
     */
    public final void sendReply(@NonNull ChatClient client, String messageId) {
        sendMessage(client, messageId);
    }

    /**
     * Sends a file transfer already stored in the history.
     */
    public final void sendFileTransfer(@NonNull ChatClient client, String transferId) {
        ChatId chatId = client.getChatId();
        sendPendingMessage(chatId, transferId);
        startTransferService(chatId, false);
    }

    /**
     * A file, vCard or sticker message waiting in a chat's queue.
     */
    public final void sendPendingMessage(@NonNull final ChatId chatId, final String messageId) {
        enqueue(new ChatOperation(chatId, "sendFile", messageId, true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transfers().sendFile(chats(), chatId, messageId);
            }
        }));
    }

    /**
     * Sends the file by SMS: it is uploaded and its link goes to the peer.
     */
    public final void sendFile(@NonNull ChatClient client, @NonNull FileTransfer file) {
        enqueue(new RequestFileTransferFallbackTask(client.getChatId(), chats(), file));
    }

    /**
     * Answers the question whether an undelivered message or file goes out by SMS.
     */
    public final void sendSmsFallback(@NonNull ChatId chatId, HistoryId historyId, boolean confirmed) {
        chats().answerSmsFallback(chatId, historyId, confirmed);
    }

    public final void acceptSmsFallback(@NonNull ChatId chatId, HistoryId historyId, boolean confirmed) {
        sendSmsFallback(chatId, historyId, confirmed);
    }

    // ---------------------------------------------------------------------------------------------
    // Reading
    // ---------------------------------------------------------------------------------------------

    public final void markAsRead(@NonNull ChatClient client, final long timestamp) {
        final ChatId chatId = client.getChatId();
        enqueue(new ChatOperation(chatId, "read", String.valueOf(timestamp), false, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                chats().markChatRead(chatId, timestamp);
                return true;
            }
        }));
    }

    /**
     * A reply went out: everything received in the chat up to then counts as read.
     */
    public final void updateClientTimestamp(@NonNull ChatClient client, long timestamp) {
        markAsRead(client, timestamp);
    }

    /**
     * Sends the 'displayed' reports of the chat once the messaging service is ready.
     */
    public final void sendDisplayedReports(@NonNull final ChatId chatId) {
        enqueue(new ChatOperation(chatId, "displayed", null, true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                chats().markLatestRead(chatId);
                return true;
            }
        }));
    }

    // ---------------------------------------------------------------------------------------------
    // Chat queues and group chats
    // ---------------------------------------------------------------------------------------------

    /**
     * Sends the messages queued in the chat.
     */
    public final void processQueuedMessages(@NonNull final ChatId chatId) {
        enqueue(new ChatOperation(chatId, "queue", null, true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().processQueuedMessages(chatId);
            }
        }));
    }

    /**
     * Tells the peers whether the user is typing in the chat. The same state still waiting in the
     * queue is not queued twice.
     */
    public final void sendComposing(@NonNull ChatClient client, final boolean typing) {
        final ChatId chatId = client.getChatId();
        if (chatId == null) {
            return;
        }
        enqueue(new ChatOperation(chatId, "composing", String.valueOf(typing), true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().sendComposing(chatId, typing);
            }
        }));
    }

    /**
     * The user stopped typing: the peers see the composing state end.
     */
    public final void sendComposingIdle(@NonNull ChatClient client) {
        sendComposing(client, false);
    }

    public final void rejoinGroupChat(@NonNull final ChatId groupChatId, final boolean restartIfNotFound) {
        enqueue(new ChatOperation(groupChatId, "rejoin", null, true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().rejoinGroupChat(groupChatId, restartIfNotFound);
            }
        }));
    }

    public final void restartSession(@NonNull final ChatId groupChatId) {
        enqueue(new ChatOperation(groupChatId, "restart", null, true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().restartGroupChat(groupChatId);
            }
        }));
    }

    /**
     * A group chat that cannot be rejoined is started again.
     */
    public final void restartGroupChat(@NonNull ChatId groupChatId) {
        restartSession(groupChatId);
    }

    /**
     * Starts a group chat that was created while offline.
     */
    public final void startQueuedGroupChat(@NonNull final ChatId chatId, final String[] participants, final String subject) {
        enqueue(new ChatOperation(chatId, "start", null, true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().startGroupChat(participants, subject, chatId.peer);
            }
        }));
    }

    /**
     * Starts a new group chat; while offline it is queued and started once connected.
     */
    public final void startGroupChat(final String[] participants, final String subject) {
        final ChatId queuedId = ChatIdFactory.groupChatId(java.util.Arrays.toString(participants));
        enqueue(new ChatOperation(queuedId, "create", subject, false, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().startGroupChat(participants, subject, null);
            }
        }));
    }

    /**
     * Leaves (closes) the chat; its messages stay.
     */
    public final void leaveChat(@NonNull final ChatId chatId) {
        enqueue(new ChatOperation(chatId, "leave", null, true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().leaveChat(chatId);
            }
        }));
    }

    /**
     * Invites the participants to the group chat; while its session is not up the chat is rejoined
     * and the invitation waits for it.
     */
    public final void addParticipants(@NonNull final ChatId groupChatId, final String[] participants) {
        enqueue(new ChatOperation(groupChatId, "invite", java.util.Arrays.toString(participants), true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().addParticipants(participants, groupChatId);
            }
        }));
    }

    public final void updateGroupSubject(@NonNull final ChatId groupChatId, @Nullable final String subject) {
        enqueue(new ChatOperation(groupChatId, "subject", subject, true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().updateGroupSubject(groupChatId, subject);
            }
        }));
    }

    public final void updateGroupImage(@NonNull final ChatId groupChatId, @Nullable final String imagePath) {
        enqueue(new ChatOperation(groupChatId, "icon", imagePath, true, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats().updateGroupIcon(groupChatId, imagePath);
            }
        }));
    }

    // ---------------------------------------------------------------------------------------------
    // File transfers
    // ---------------------------------------------------------------------------------------------

    /**
     * Incoming file transfer invitation. A transfer from a blocked contact is dropped from the
     * history; any other is received and shown or notified.
     */
    public final void onFileTransferInvitation(String sessionId, @NonNull ChatId chatId, String contact,
            TransferInfo fileInfo, boolean autoAccept, byte[] thumbnail, long timestamp, String contributionId) {
        Timber.d("File transfer invitation {session: %s, chat: %s, contribution: %s}", sessionId, chatId, contributionId);
        if (ContactBlockingManager.isBlocked(PhoneNumber.parse(contact))) {
            transfers().notifyFileTransferProgress(sessionId, chatId, contact, fileInfo, timestamp);
            return;
        }
        transfers().receiveFile(sessionId, chatId, contact, fileInfo, autoAccept, thumbnail, timestamp);
        if (autoAccept) {
            startTransferService(chatId, true);
        }
    }

    /**
     * A transfer the core resumed.
     */
    public final void updateFileTransfer(String sessionId) {
        transfers().onFileResumed(sessionId);
    }

    /**
     * The download URL of an outgoing transfer over HTTP was updated.
     */
    public final void onFileTransferName(String sessionId) {
        transfers().onFileUrlUpdate(sessionId);
    }

    public final void respondToFileTransfer(@NonNull ChatId chatId, HistoryId historyId, boolean accept) {
        transfers().acceptOrRejectFile(chatId, historyId, accept);
        if (accept) {
            startTransferService(chatId, true);
        }
    }

    /**
     * A file offered by SMS (its link): accepting downloads it, rejecting deletes the entry.
     */
    public final void respondToSmsFallbackTransfer(@NonNull ChatId chatId, HistoryId historyId, boolean accept) {
        chats().handleSmsFallback(chatId, historyId, accept);
    }

    public final void acceptFileTransfer(@NonNull ChatId chatId, HistoryId historyId, boolean accept) {
        respondToSmsFallbackTransfer(chatId, historyId, accept);
    }

    public final void cancelFileTransfer(@NonNull ChatId chatId, HistoryId historyId) {
        transfers().cancelFileTransfer(chatId, historyId, false);
    }

    public final void retryFileTransfer(@NonNull ChatId chatId, HistoryId historyId) {
        if (transfers().retryFileTransfer(chatId, historyId)) {
            startTransferService(chatId, historyId != null && historyId.getType().isIncoming());
        }
    }

    private void startTransferService(ChatId chatId, boolean download) {
        try {
            context.startService(FileTransferService.createIntent(context, chatId, download));
        } catch (IllegalStateException e) {
            // Started from the background on a newer Android: the transfer runs without it.
            Timber.d(e, "File transfer service not started");
        }
    }

    private void enqueue(ChatTask task) {
        taskQueue.enqueue(task);
    }

    /**
     * One piece of chat work for the task queue. Two operations of the same kind on the same
     * chat and key are the same work, so the queue keeps only one of them.
     */
    private static final class ChatOperation extends ChatTask {
        private final String kind;
        private final String key;
        private final boolean needsService;
        private final Callable<Boolean> work;

        ChatOperation(ChatId chatId, String kind, @Nullable String key, boolean needsService, Callable<Boolean> work) {
            super(chatId);
            this.kind = kind;
            this.key = key;
            this.needsService = needsService;
            this.work = work;
        }

        @Override
        public boolean canExecute() {
            return !needsService || RcsChatController.isMessagingApiReady();
        }

        @Override
        public Boolean call() throws Exception {
            return Boolean.TRUE.equals(work.call());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ChatOperation)) {
                return false;
            }
            ChatOperation other = (ChatOperation) o;
            return kind.equals(other.kind) && getChatId().equals(other.getChatId())
                    && (key == null ? other.key == null : key.equals(other.key));
        }

        @Override
        public int hashCode() {
            int hash = kind.hashCode() * 31 + getChatId().hashCode();
            return hash * 31 + (key != null ? key.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "ChatOperation{" + kind + ", " + getChatId() + (key != null ? ", " + key : "") + "}";
        }
    }
}
