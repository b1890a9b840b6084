/*
 * Keeps at most one ongoing notification telling the user that web access is connected.
 * WebAccessManager calls showConnected when the data connection opens or a login completes, and
 * clearNotifications when the connection closes or the user logs out. currentNotificationId
 * records which id was last posted, so a changed id cancels the old notification before the new
 * one is shown.
 */
package com.meldalio.rcslib.chatsession;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import timber.log.Timber;

import com.meldalio.joyn.R;

public final class WebAccessNotifier {

    private static final int NOTIFICATION_NONE = AppResources.IdResources.notification_web_access_none;
    private static final int NOTIFICATION_CONNECTED = AppResources.IdResources.notification_web_access_connected;

    public interface NotificationConfig {
        @ColorRes int getColor();
        Intent getIntent();
        String getChannelId();
    }

    private final NotificationConfig config;
    private final Context context;
    private NotificationManagerCompat notificationManager;
    /**
     * This starts at NOTIFICATION_NONE to mark that nothing is posted, and clearNotifications
     * resets it to that value.
     */
    private int currentNotificationId = NOTIFICATION_NONE;

    public WebAccessNotifier(Context context, NotificationConfig config) {
        this.context = context;
        this.config = config;
        notificationManager = NotificationManagerCompat.from(context);
    }

    final void showConnected() {
        Timber.v("Show web access connected.");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.ic_notification_web_companion);
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setColor(ContextCompat.getColor(context, config.getColor()));
        builder.setContentTitle(context.getString(R.string.web_access_connected_text));
        builder.setContentText(context.getString(AppResources.StringResources.app_name));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with the latest intent from config on each call.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, config.getIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT));

        int notificationId = NOTIFICATION_CONNECTED;
        builder.setChannelId(config.getChannelId());
        Notification notification = builder.build();

        // clear previous notification if id changed.
        if (currentNotificationId != notificationId) {
            // The new id is always NOTIFICATION_CONNECTED, so this runs only on the first show
            // after construction or a clear, and it cancels the NOTIFICATION_NONE id.
            notificationManager.cancel(currentNotificationId);
        }
        // update current notification id
        currentNotificationId = notificationId;

        // Reposting under the same id replaces the existing notification instead of adding a
        // second one.
        notificationManager.notify(currentNotificationId, notification);
    }

    final void clearNotifications() {
        Timber.v("Clear notifications");
        notificationManager.cancel(NOTIFICATION_NONE);
        notificationManager.cancel(NOTIFICATION_CONNECTED);
        currentNotificationId = NOTIFICATION_NONE;
    }
}
