package com.meldalio.joyn.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.extensions.NotificationExtensionsKt;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * A convenience wrapper which is responsible for building post-call notifications.
 */
public final class PostCallNotificationsBuilder {
    @NonNull private final Context context;
    /**
     * Messages collect here and are attached to the builder only in build(), so messages added
     * after build() are missing from the notification it returned.
     */
    @NonNull private final NotificationCompat.MessagingStyle style;
    @NonNull private final NotificationCompat.Builder builder;

    /**
     * Instantiates {@link PostCallNotificationsBuilder} for android notifications.
     *
     * @param context context used to build the notification
     */
    public PostCallNotificationsBuilder(@NonNull Context context) {
        // Fails fast with an exception naming the parameter when context is null, before anything
        // is built.
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        // The conversation's own user name is left empty; each message names its sender through
        // addMessage.
        style = new NotificationCompat.MessagingStyle("");

        // By default, there are no actions
        NotificationCompat.Builder builder = NotificationExtensionsKt.setColor(
                new NotificationCompat.Builder(this.context, "ongoingChannelCalls")
                        .setSmallIcon(R.drawable.ic_notification),
                ThemeUtils.getAccentColor(JoynPreferences.getUiTheme(context)))
                .setGroup("telekom_joyn_group_ongoing_calls")
                .setAutoCancel(true);
        // The chain above posts to the ongoing-calls channel and group, and auto-cancel dismisses
        // the notification once it is tapped.
        Intrinsics.checkExpressionValueIsNotNull(builder, "NotificationCompat.Build…     .setAutoCancel(true)");
        this.builder = builder;
    }

    /**
     * Builds a ready to use {@link Notification} object.
     */
    public final Notification build() {
        // The style is attached last so every message added so far appears; a later build() picks
        // up messages added since.
        builder.setStyle(style);
        Notification notification = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(notification, "builder.build()");
        return notification;
    }

    /**
     * Sets the intent which starts the app when notification gets tapped.
     *
     * @param requestCode for the intent to start the app
     * @return instance of {@link PostCallNotificationsBuilder}
     */
    public final PostCallNotificationsBuilder withContentIntent(int requestCode) {
        Intent intent = HomeActivity.createCallsNotificationIntent(context);
        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code and
        // matching intent, so notifications that must work side by side need distinct codes.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        return this;
    }

    /**
     * Adds a play action to the notification.
     *
     * @param intent which holds information about the action and should be triggered on click
     * @return instance of {@link PostCallNotificationsBuilder}
     */
    public final PostCallNotificationsBuilder withPlayAction(@NonNull PendingIntent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // Each call appends another action; calling it twice shows two play buttons.
        builder.addAction(R.drawable.ic_notification_play,
                context.getString(R.string.notification_voice_note_action_play), intent);
        return this;
    }

    /**
     * Adds a message to the notification.
     *
     * @param message      displayed in the notification
     * @param timeReceived of the message in millis
     * @param sender       of the message
     * @return instance of {@link PostCallNotificationsBuilder}
     */
    public final PostCallNotificationsBuilder addMessage(@NonNull String message, long timeReceived, @NonNull String sender) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(sender, "sender");
        style.addMessage(message, timeReceived, sender);
        return this;
    }
}
