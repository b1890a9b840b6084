package com.meldalio.rcslib.calls;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.meldalio.joyn.R;

import timber.log.Timber;

/**
 * The Class CallNotifier.
 */
@TargetApi(Build.VERSION_CODES.M)
public final class CallNotifier {

    private static final int IDLE_NOTIFICATION_ID = ResourceIds.NotificationIds.notification_call_none;
    private static final int INCOMING_NOTIFICATION_ID = ResourceIds.NotificationIds.notification_call_incoming;
    private static final int ONGOING_NOTIFICATION_ID = ResourceIds.NotificationIds.notification_call_incall;

    /**
     * The android context.
     */
    private Context context;

    /**
     * The notification data source.
     */
    private NotificationDataSource dataSource;

    /**
     * The notification config.
     */
    private NotificationConfig config;

    /**
     * The notification manager.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * The current notification id which is displayed.
     */
    private int currentNotificationId = IDLE_NOTIFICATION_ID;

    public CallNotifier(Context context, @NonNull NotificationDataSource dataSource, @NonNull NotificationConfig config) {
        this.context = context;
        this.dataSource = dataSource;
        this.config = config;
        this.notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Creates the notification builder.
     *
     * @param androidChannelId the android notification channel id
     * @param call             the phone call
     * @return the notification builder
     */
    private NotificationCompat.Builder createBuilder(String androidChannelId, PhoneCall call) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, androidChannelId);
        builder.setOngoing(true);
        builder.setContentIntent(createContentIntent(call));
        builder.setSmallIcon(R.drawable.ic_call_notification_small_icon);
        builder.setColor(ContextCompat.getColor(context, config.getColorRes()));

        builder.setContentTitle(this.dataSource.getTitle(call));
        builder.setLargeIcon(this.dataSource.getLargeIcon(call));

        return builder;
    }

    /**
     * Post notification.
     *
     * @param builder the builder
     */
    private void postNotification(NotificationCompat.Builder builder, int notificationIdToPost) {
        Notification note = builder.build();

        // Cancel the currently shown notification only if another one is posted.
        if (currentNotificationId != notificationIdToPost) {
            notificationManager.cancel(currentNotificationId);
        }

        currentNotificationId = notificationIdToPost;
        notificationManager.notify(currentNotificationId, note);
    }

    /**
     * Shows a persistent notification for a call.
     *
     * @param call the call
     * @param text the notification text in-case of an ongoing or outgoing call
     */
    private void showCallNotification(PhoneCall call, @StringRes int text) {
        Timber.i("Show hangup call notification [call: %1$s; text: %2$s]", call, text);
        NotificationCompat.Builder builder = createBuilder(config.getOngoingChannelId(), call);


        builder.setContentText(this.context.getString(text));
        // Create hangup intent
        Intent hangupIntent = CallIntents.createHangupIntent(this.context, call.getId());
        NotificationCompat.Action hangupAction = new NotificationCompat.Action.Builder(R.drawable.ic_call_hangup, this.context.getString(R.string.call_notification_action_hangup),
            PendingIntent.getBroadcast(this.context, 0, hangupIntent, PendingIntent.FLAG_UPDATE_CURRENT))
            .build();
        builder.addAction(hangupAction);

        this.postNotification(builder, ONGOING_NOTIFICATION_ID);
    }

    /**
     * Checks if is android channel enabled.
     *
     * @param androidChannelId the channel id
     * @return true, if successful
     */
    private boolean isChannelEnabled(String androidChannelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = this.context.getSystemService(NotificationManager.class);
            NotificationChannel iChannel = null;
            if (manager != null) {
                iChannel = manager.getNotificationChannel(androidChannelId);
            }

            boolean enabled = iChannel != null
                && iChannel.getImportance() != NotificationManager.IMPORTANCE_NONE
                && NotificationManagerCompat.from(this.context).areNotificationsEnabled();

            return enabled;
        } else {
            return NotificationManagerCompat.from(this.context).areNotificationsEnabled();
        }
    }

    /**
     * Gets the in call intent.
     *
     * @return the in call intent
     */
    private PendingIntent createContentIntent(PhoneCall call) {
        Intent inCallIntent = this.dataSource.getContentIntent(call);
        return PendingIntent.getActivity(this.context, 0, inCallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows a notification for a dialing call.
     *
     * @param dialingCall the dialing call
     */
    final void showDialingNotification(PhoneCall dialingCall) {
        Timber.i("Show dialing call notification [call: %1$s]", dialingCall);
        showCallNotification(dialingCall, R.string.call_notification_title_dialing);
    }

    /**
     * Show a notification with actions reject/accept (e.g. for an incoming call).
     *
     * @param call      the call
     * @param showAsFullScreen the show as FullScreen intent (activity to be launched)
     */
    final void showIncomingNotification(PhoneCall call, boolean showAsFullScreen) {
        Timber.i("Show incoming call notification [call: %1$s; fullScreen: %2$s]", call, showAsFullScreen);
        NotificationCompat.Builder notificationBuilder = createBuilder(config.getIncomingChannelId(), call);
        notificationBuilder.setContentText(this.context.getString(R.string.call_notification_title_incoming));
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL);

        // If we want to show an incoming calls "screen" we need to set a fullscreen-intent
        if (showAsFullScreen) {
            notificationBuilder.setFullScreenIntent(createContentIntent(call), true);
        }

        Intent rejectIntent = CallIntents.createRejectIntent(this.context, call.getId());
        NotificationCompat.Action rejectAction = new NotificationCompat.Action.Builder(R.drawable.ic_call_reject, this.context.getString(R.string.call_notification_action_reject),
            PendingIntent.getBroadcast(this.context, 0, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT))
            .build();
        notificationBuilder.addAction(rejectAction);

        Intent acceptIntent = CallIntents.createAnswerIntent(this.context, call.getId());
        NotificationCompat.Action acceptAction = new NotificationCompat.Action.Builder(R.drawable.ic_call_answer, this.context.getString(R.string.call_notification_action_answer),
            PendingIntent.getBroadcast(this.context, 0, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT))
            .build();
        notificationBuilder.addAction(acceptAction);

        // Offer "merge" only when the call can be merged.
        if (call.canMerge()) {
            Intent mergeIntent = CallIntents.createMergeIntent(this.context, call.getId());
            NotificationCompat.Action mergeAction = new NotificationCompat.Action.Builder(R.drawable.ic_call_merge, this.context.getString(R.string.call_notification_action_merge),
                PendingIntent.getBroadcast(this.context, 0, mergeIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
            notificationBuilder.addAction(mergeAction);
        }

        this.postNotification(notificationBuilder, INCOMING_NOTIFICATION_ID);
    }

    /**
     * Gets if the ongoing channel is enabled.
     *
     * @return true, if ongoing channel is enabled
     */
    final boolean isOngoingChannelEnabled() {
        return isChannelEnabled(config.getOngoingChannelId());
    }

    /**
     * Shows a notification for an ongoing call.
     *
     * @param inCallCall the ongoing call
     */
    final void showOngoingNotification(PhoneCall inCallCall) {
        Timber.i("Show in call notification [call: %1$s]", inCallCall);

        this.showCallNotification(inCallCall, R.string.call_notification_title_ongoing);
    }

    /**
     * Gets if the incoming channel is enabled.
     *
     * @return true, if incoming channel is enabled
     */
    final boolean isIncomingChannelEnabled() {
        return isChannelEnabled(config.getIncomingChannelId());
    }

    /**
     * Clear notifications.
     */
    public final void clearNotifications() {
        Timber.i("Clear notifications");
        notificationManager.cancel(ONGOING_NOTIFICATION_ID);
        notificationManager.cancel(INCOMING_NOTIFICATION_ID);
        currentNotificationId = IDLE_NOTIFICATION_ID;
    }

    /**
     * The NotificationDataSource.
     */
    public interface NotificationDataSource {

        /**
         * Gets the title.
         *
         * @param call the call
         * @return the title
         */
        @NonNull
        String getTitle(@NonNull PhoneCall call);

        /**
         * Gets the large icon.
         *
         * @param call the call
         * @return the large icon
         */
        @NonNull
        Bitmap getLargeIcon(@NonNull PhoneCall call);

        /**
         * Gets the content intent.
         *
         * @param call the call
         * @return the content intent
         */
        @NonNull
        Intent getContentIntent(@NonNull PhoneCall call);

    }

    /**
     * The NotificationConfig.
     */
    public interface NotificationConfig {

        /**
         * Gets the color res id.
         *
         * @return the color res id
         */
        @ColorRes
        int getColorRes();

        /**
         * Gets the ongoing channel id.
         *
         * @return the ongoing channel id
         */
        String getOngoingChannelId();

        /**
         * Gets the incoming channel id.
         *
         * @return the incoming channel id
         */
        String getIncomingChannelId();

    }
}
