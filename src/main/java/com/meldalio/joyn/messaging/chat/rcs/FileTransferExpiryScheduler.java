package com.meldalio.joyn.messaging.chat.rcs;

import android.content.Context;
import android.database.Cursor;

import com.brasavik.rcs.provider.fthttp.FtHttpDownloadColumns;
import com.brasavik.rcs.provider.fthttp.FtHttpTransferHelper;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Manages file transfer expiry dates, marking the expired entries as failed and notifying the chats about them.
 *
 */
public final class FileTransferExpiryScheduler {

    /**
     * The listener.
     *
     */
    interface Listener {

        /**
         * Gets session IDs.
         *
         * @return the result
         */
        HashSet<String> getSessionIds();

        /**
         * Called for an expired file transfer entry.
         *
         * @param historyId the history ID
         * @param chatId the chat ID
         */
        void onFileExpired(HistoryId historyId, ChatId chatId);

        /**
         * Update the state of a rich message with the given session ID.
         *
         * @param sessionId the session ID
         * @param state the new state
         */
        void setTransferState(String sessionId, MessageStatus state);
    }

    /**
     * The cleanup task. A new instance is created for every scheduled cleanup.
     *
     */
    private final class CleanupTask extends TimerTask {

        /**
         * Private, and built fresh for each schedule, because a Java TimerTask can be scheduled
         * only once.
         */
        private CleanupTask() {
            // Do nothing
        }

        @Override
        public void run() {
            Timber.v("Starting cleanup task");
            final HashSet<String> failedTransfers = listener.getSessionIds();
            if (CollectionUtils.isNotEmpty(failedTransfers)) {
                final HashMap<HistoryId, ChatId> groups = new HashMap<HistoryId, ChatId>();
                for (final String sessionId : failedTransfers) {
                    Timber.v("File transfer has expired [sessionId=%1$s]", sessionId);
                    // Done for every expired ID, even when no history row matches it below.
                    FtHttpTransferHelper.deleteDownloadInfo(sessionId);
                    listener.setTransferState(sessionId, MessageStatus.FAILED);
                    // Column indices 0 to 3 follow this projection order. Only the first matching
                    // row is used.
                    final Cursor cursor = context.getContentResolver().query(RichMessagingData.CONTENT_URI,
                            new String[] { "_id", "type", "chat_id", "contact" },
                            "chat_session_id = ?", new String[] { sessionId }, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            final int historyId = cursor.getInt(0);
                            final ChatMessageType type = ChatMessageType.fromCode(cursor.getInt(1));
                            ChatId chatId;
                            // Group chats are identified by the chat_id column, all others by the
                            // contact column.
                            if (type.isGroupMessage()) {
                                // Is group chat type
                                chatId = ChatIdFactory.groupChatId(cursor.getString(2));
                            } else {
                                chatId = ChatIdFactory.singleChatId(cursor.getString(3));
                            }
                            Timber.v("Notify chat for expired file transfer [chatId=%1$s]", chatId);
                            final HistoryId msgHistoryId = HistoryId.of(type, historyId);
                            // Every expired entry gets result -1. Only incoming ones are collected
                            // for the notification update.
                            eventBus.post(new ChatHistoryResultEvent(chatId, msgHistoryId, -1));
                            if (type.isIncoming()) {
                                groups.put(msgHistoryId, chatId);
                            }
                        }
                        cursor.close();
                    }
                }
                // Notifications are updated after all rows are processed. Keying by history ID
                // means each entry is updated once.
                for (final HistoryId historyId : groups.keySet()) {
                    final ChatId chatId = groups.get(historyId);
                    listener.onFileExpired(historyId, chatId);
                }
            }
            Timber.v("Finished cleanup");
            // Reset the cached expiry and schedule the next cleanup
            expiryTime = Long.MAX_VALUE;
            scheduleCleanup();
        }
    }

    // @formatter:off

    /** The event bus. */
    private EventBus eventBus;

    /** The context. */
    private Context context;

    /** The listener. */
    private Listener listener;

    /** The internal timer. */
    private Timer timer;

    /** Cached value for expiry time. */
    private long expiryTime;

    /** Reference for persistent tasks. */
    private CleanupTask cleanupTask;
    // @formatter:on

    /**
     * Class constructor.
     *
     * @param context the application's Context
     * @param listener the listener
     */
    FileTransferExpiryScheduler(final Context context, final Listener listener) {
        eventBus = EventBus.getDefault();
        this.context = context;
        this.listener = listener;
        timer = new Timer();
        // Starting at the maximum lets the first query schedule any existing expiry.
        expiryTime = Long.MAX_VALUE;
        scheduleCleanup();
    }

    /**
     * Stops the timer.
     */
    protected void stop() {
        // Cancels the pending task and the timer, so no further cleanup runs.
        if (cleanupTask != null) {
            cleanupTask.cancel();
        }
        timer.cancel();
    }

    /**
     * Reschedules cleanup.
     */
    void scheduleCleanup() {
        // Get smallest expiry value to determine the next cleanup time
        final Cursor cursor = context.getContentResolver().query(FtHttpDownloadColumns.CONTENT_URI,
                new String[] { "file_expires" }, null, null, "file_expires");
        // Stays -1 when no download row exists; the ascending sort puts the earliest expiry first.
        long expires = -1L;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                expires = cursor.getLong(0);
            }
            cursor.close();
        }
        // A task already set for the same or an earlier time covers this expiry, so nothing is
        // rescheduled.
        if (expires < 0 || expires >= expiryTime) {
            Timber.v("Cleanup schedule skipped [expire=%1$s; currExpire=%2$s]", expires, expiryTime);
            return;
        }
        expiryTime = expires;

        // A past expiry runs at once. For example, an expiry 60000 ms from now gives a delay of
        // 60000 ms.
        final long time = expires < System.currentTimeMillis() ? 0 : expires - System.currentTimeMillis();

        Timber.v("Schedule cleanup to run in %1$s miliseconds", time);

        // Schedule new cleanup task
        if (cleanupTask != null) {
            // The older task is dropped, because the new one fires earlier.
            cleanupTask.cancel();
        }
        cleanupTask = new CleanupTask();
        timer.schedule(cleanupTask, time);
    }

}
