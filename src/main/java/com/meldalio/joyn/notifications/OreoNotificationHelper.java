/*
 * Registers the app's four notification channels when constructed: messages, ongoing calls,
 * incoming calls and miscellaneous. Each channel takes its title and description from string
 * resources. Only incoming calls get high importance. Lights and vibration are enabled for
 * messages and incoming calls, and only messages show a badge.
 */
package com.meldalio.joyn.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.support.annotation.RequiresApi;

import com.meldalio.joyn.R;

/**
 * Channel APIs exist only from API 26, so construction must be limited to those devices.
 */
@RequiresApi(26)
public final class OreoNotificationHelper extends ChatNotificationManager {
    public OreoNotificationHelper() {
        // A null manager skips every registration below, but construction still succeeds.
        NotificationManager notificationManager = getContext().getSystemService(NotificationManager.class);
        // Once a channel exists, creating it again with the same id updates only its name and
        // description. Importance, lights and vibration set here therefore take effect only on
        // first creation.
        NotificationChannel notificationChannel = new NotificationChannel("channelMessages", getContext().getString(R.string.channel_messages_title), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(true);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setDescription(getContext().getString(R.string.channel_messages_description));
        // The ongoing-calls channel enables neither lights nor vibration, unlike the
        // incoming-calls channel.
        NotificationChannel notificationChannel2 = new NotificationChannel("ongoingChannelCalls", getContext().getString(R.string.channel_calls_title), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel2.setShowBadge(false);
        notificationChannel2.setDescription(getContext().getString(R.string.channel_calls_description));
        NotificationChannel notificationChannel3 = new NotificationChannel("incomingChannelCalls", getContext().getString(R.string.channel_incoming_calls), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel3.setShowBadge(false);
        notificationChannel3.enableLights(true);
        notificationChannel3.enableVibration(true);
        notificationChannel3.setDescription(getContext().getString(R.string.channel_incoming_calls_description));
        NotificationChannel notificationChannel4 = new NotificationChannel("channelMisc", getContext().getString(R.string.channel_misc_title), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel4.setShowBadge(false);
        notificationChannel4.setDescription(getContext().getString(R.string.channel_misc_description));
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel2);
        }
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel3);
        }
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel4);
        }
    }
}
