/*
 * Keeps the app in the foreground while chat file transfers run. Callers start it with the START
 * intent from createIntent, and start picks a combined or single-transfer notification from
 * chatManager's task count before calling startForeground. While it runs, the service listens on
 * the default EventBus: progress events rewrite the notification under the same id, and the other
 * two events call stopIfIdle, which stops the service only when no task is left. chatManager and
 * chatApi are injected in onCreate and must be set before any event or command arrives.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import timber.log.Timber;

/**
 * Foreground service that shows a notification while file transfers are running.
 */
public final class FileTransferService extends Service {

    /**
     * Filled by the members injector in onCreate; its task count decides which notification is
     * shown and whether the service may stop.
     */
    public ChatManager chatManager;

    /**
     * Used only to look up the title of a group chat for the notification's tap target.
     */
    public MessagingApi chatApi;

    private static final String CHANNEL = "channelMisc";

    /**
     * Every notification from this service uses this one id, so each progress update replaces the
     * foreground notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 9831;

    @Override
    public void onCreate() {
        super.onCreate();
        RcsApplication
                .getRcsComponent()
                .inject(this);
        // EventBus throws if a subscriber registers twice, so registration happens only when it is
        // not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Return if intent is null. This is required if START_STICKY is used and the system auto
        // restarts the service after killing it.
        if (intent == null) {
            Timber.d("Received invalid intent, ignoring start command.");
            return super.onStartCommand(intent, flags, startId);
        }
        Timber.d("OnStartCommand action: " + intent.getAction());
        final ChatId chatId = intent.getParcelableExtra(EXTRA_CHAT_ID);
        final boolean download = intent.getBooleanExtra(EXTRA_DOWNLOAD, false);
        final String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case ACTION_START:
                    start(chatId, download);
                    return Service.START_STICKY;
                // RETRY starts no work; it only stops the service when no transfer is left.
                case ACTION_RETRY:
                    stopIfIdle();
                    return Service.START_STICKY;
                default:
                    //Intentionally do nothing
            }
        }
        return Service.START_STICKY;
    }

    private void start(ChatId chatId, boolean download) {
        Timber.d("Will start file transfer service");
        // A count above 1 selects the combined notification; with 0 or 1 task the single-transfer
        // notification for chatId is built.
        Notification notification = hasMultipleTransfers()
                ? createMultipleTransfersNotification()
                : createTransferNotification(chatId, download);

        startForeground(NOTIFICATION_ID, notification);
        // Posts a fresh RcsUtilityHolder on the default bus once the service is in the foreground.
        EventBus.getDefault().post(new RcsUtilityHolder());
    }

    private boolean hasMultipleTransfers() {
        return chatManager.getTaskCount() > 1;
    }

    private Notification createMultipleTransfersNotification() {
        String title = getString(R.string.notification_file_multiple_transfers);
        String message = getString(R.string.notification_file_multiple_transfers_progress);
        return new NotificationCompat.Builder(this, CHANNEL)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(PendingIntent.getActivity(this, REQ_NOTIFY_TRANSFER,
                        HomeActivity.createNotificationIntent(this),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setVibrate(new long[]{0})
                .build();
    }

    /**
     * Stops the service if no FileTransfer task is active.
     */
    private void stopIfIdle() {
        // Any running task (a count of 1 or more) keeps the service alive; otherwise
        // RcsConstantsHolder is posted before stopSelf.
        if (chatManager.getTaskCount() > 0) {
            Timber.d("Can't stop service has running file transfers");
        } else {
            Timber.d("Will stop file transfer service");
            EventBus.getDefault().post(new RcsConstantsHolder());
            stopSelf();

        }
    }

    /**
     * Builds the notification for a single file transfer, titled as download or upload.
     */
    private Notification createTransferNotification(final ChatId chatId,
            boolean download) {
        String title = getTransferTitle(download);
        String message = getString(download
                ? R.string.notification_file_download_progress
                : R.string.notification_file_upload_progress);
        return new NotificationCompat.Builder(this, CHANNEL)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(createChatPendingIntent(chatId))
                .build();

    }

    /**
     * Runs the idle check on every FileTransferStartedEvent posted to the bus.
     */
    @Subscribe
    public void onFileTransferFinished(FileTransferStartedEvent ev) {
        Timber.d("File transfer finished.");
        stopIfIdle();
    }

    @Subscribe
    public void onFileTransferProgress(TransferProgressEvent ev) {
        // Percentage as a float: 512 of 2048 bytes gives 25.0; a total of 0 gives Infinity or NaN,
        // which the int cast below turns into Integer.MAX_VALUE or 0.
        float progress = ((float) ev.getTransferred() / (float) ev.getTotal()) * 100;
        if (hasMultipleTransfers()) {
            // Show the combined notification while more than one transfer is running.
            NotificationManagerCompat.from(FileTransferService.this).notify(NOTIFICATION_ID, createMultipleTransfersNotification());
        } else {
            NotificationManagerCompat mFromThis = NotificationManagerCompat.from(this);
            ChatId key = ev.getChatId();
            // The cast truncates, so 99.9 shows as 99.
            int mRoundedProgress = (int) progress;
            // The direction comes from the history entry's type: incoming means a download.
            boolean download = ev.getHistoryId().getType().isIncoming();
            String title = getTransferTitle(download);
            String message = getString(download
                    ? R.string.notification_file_download_progress_count
                    : R.string.notification_file_upload_progress_count, mRoundedProgress);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                    .setContentTitle(title)
                    .setTicker(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(createChatPendingIntent(key))
                    .setVibrate(new long[]{0})
                    .setOnlyAlertOnce(true)
                    .build();
            mFromThis.notify(NOTIFICATION_ID, notification);
        }
    }

    @Subscribe
    public void onFileTransferFailed(ChatHistoryResultEvent event) {
        Timber.d("File transfer failed.");
        stopIfIdle();
    }

    /**
     * Builds the tap target for a chat; a null peer is replaced by an empty string, and group
     * chats also get their subject or participant list as the title.
     */
    private PendingIntent createChatPendingIntent(ChatId chatId) {
        Intent intent;
        if (chatId.isGroupChat()) {
            String title = chatApi.getSubjectOrParticipants(chatId.peer);
            intent = ChatIntents.createGroupChatIntent(this, chatId.peer != null ? chatId.peer : "", title);
        } else {
            intent = ChatIntents.createNotificationChatIntent(this, chatId.peer != null ? chatId.peer : "");
        }
        // When an equal intent is already pending under this request code, FLAG_UPDATE_CURRENT
        // replaces its extras, so the notification opens the chat from the latest update.
        return PendingIntent.getActivity(this, REQ_NOTIFY_TRANSFER, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getTransferTitle(boolean download) {
        return getString(download
                ? R.string.notification_file_download
                : R.string.notification_file_upload);
    }

    private static final String ACTION_START = "com.meldalio.joyn.FileTransferService.START";

    private static final String ACTION_RETRY = "com.meldalio.joyn.FileTransferService.RETRY";

    private static final String EXTRA_CHAT_ID = "extra_chat_id";

    private static final String EXTRA_DOWNLOAD = "extra_download";

    private static final int REQ_NOTIFY_TRANSFER = 1;

    /**
     * Builds the START command; passing it to startService runs start for this chat and direction.
     */
    public static Intent createIntent(Context context, ChatId chatId, boolean download) {
        Intent i = new Intent(context, FileTransferService.class);
        i.setAction(ACTION_START);
        i.putExtra(EXTRA_CHAT_ID, chatId);
        i.putExtra(EXTRA_DOWNLOAD, download);
        return i;
    }

    /**
     * Shared instance of a class with no members; its byte constructor only delegates to the
     * private one.
     */
    public static final Companion companion = new Companion((byte) 0);

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
