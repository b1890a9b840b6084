/*
 * Builds a fixed new-content notification in the shared messages group, with title and text from
 * string resources and a tap that opens HomeActivity. All content is filled in at build time.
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
import com.meldalio.joyn.start.ui.activities.HomeActivity;

public final class NewContentMessageBuilder {

    private final Context context;
    private final NotificationCompat.Builder builder;

    public NewContentMessageBuilder(Context context) {
        this.context = context;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channelMessages")
                .setSmallIcon(R.drawable.ic_notification);
        // setOnlyAlertOnce keeps a re-posted notification under the same id from alerting again.
        builder = NotificationExtensionsKt.setColor(builder,
                ThemeUtils.getAccentColor(JoynPreferences.getUiTheme(context))).setGroup("com.meldalio.joyn.GROUP_MESSAGES")
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
        this.builder = builder;
    }

    public final NotificationCompat.Builder getBuilder() {
        return this.builder;
    }


    public final Notification build() {
        // Request code 1 with FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent and
        // creates a fresh one, so each build carries a new intent.
        PendingIntent intent = PendingIntent.getActivity(context, 1, HomeActivity.createNotificationIntent(this.context), PendingIntent.FLAG_CANCEL_CURRENT);
        // These setters mutate the shared builder, so time, title, text and intent overwrite
        // anything set through getBuilder.
        NotificationCompat.Builder builder = this.builder.setWhen(System.currentTimeMillis());
        builder = builder.setContentTitle(context.getString(R.string.notification_push_new_content_title));
        builder = builder.setContentText(context.getString(R.string.notification_push_new_content_text));
        return builder.setContentIntent(intent).build();
    }
}
