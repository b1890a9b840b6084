/*
 * Builds simple title and text notifications on the misc channel with themed accent color and auto
 * cancel. Setters return this for chaining and only write to the wrapped builder, which build
 * turns into the Notification.
 */
package com.meldalio.joyn.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.extensions.NotificationExtensionsKt;
import com.meldalio.joyn.preferences.JoynPreferences;

public final class GenericNotificationBuilder {

    private final Context context;
    private final NotificationCompat.Builder builder;

    public GenericNotificationBuilder(Context context) {
        this.context = context;
        // The group key differs from the messages group, so these notifications are not bundled
        // with chat notifications.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "channelMisc")
                .setSmallIcon(R.drawable.ic_notification).setGroup("telekom_joyn_group_misc");
        this.builder = NotificationExtensionsKt.setColor(builder,
                ThemeUtils.getAccentColor(JoynPreferences.getUiTheme(this.context))).setAutoCancel(true);
    }

    /**
     * Changes made through the returned builder are kept and appear in the next build.
     */
    public final NotificationCompat.Builder getBuilder() {
        return this.builder;
    }

    public final GenericNotificationBuilder setContentIntent(PendingIntent intent) {
        this.builder.setContentIntent(intent);
        return this;
    }

    public final GenericNotificationBuilder setTitle(String title) {
        this.builder.setContentTitle(title);
        return this;
    }

    public final GenericNotificationBuilder setMessage(String message) {
        this.builder.setContentText(message);
        return this;
    }

    public final Notification build() {
        return this.builder.build();
    }
}
