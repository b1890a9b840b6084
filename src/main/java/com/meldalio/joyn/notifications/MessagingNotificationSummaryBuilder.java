package com.meldalio.joyn.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.extensions.NotificationExtensionsKt;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

/**
 * Group summary for com.meldalio.joyn.GROUP_MESSAGES. The other message builders use the same group
 * key, which lets the system bundle them under this one.
 */
public final class MessagingNotificationSummaryBuilder {

    private final NotificationCompat.Builder builder;
    private final NotificationCompat.InboxStyle inboxStyle;

    public MessagingNotificationSummaryBuilder(Context context) {
        // Request code 1 is shared with NewContentMessageBuilder, so with equal intents both get
        // the same PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(context, 1, HomeActivity.createNotificationIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channelMessages")
                .setSmallIcon(R.drawable.ic_notification);
        builder = NotificationExtensionsKt.setColor(builder,
                ThemeUtils.getAccentColor(JoynPreferences.getUiTheme(context))).setGroup("com.meldalio.joyn.GROUP_MESSAGES")
                .setContentIntent(intent)
                .setGroupSummary(true)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory("msg");
        }
        this.builder = builder;
        this.inboxStyle = new NotificationCompat.InboxStyle();
    }

    public final NotificationCompat.Builder getBuilder() {
        return this.builder;
    }

    /**
     * One string fills the collapsed text, the expanded title and the summary line.
     */
    public final void setTitle(String title) {
        this.builder.setContentText(title);
        this.inboxStyle.setBigContentTitle(title);
        this.inboxStyle.setSummaryText(title);
    }

    public final void addLine(String message, String sender) {
        // sender and message are plain text, escape them before building the markup
        String line = "<strong>" + TextUtils.htmlEncode(sender) + "</strong> " + TextUtils.htmlEncode(message);
        // With escaping, a sender "A<B" becomes "A&lt;B" and shows as literal text. The flags
        // overload of fromHtml exists from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.inboxStyle.addLine(Html.fromHtml(line, Html.FROM_HTML_MODE_COMPACT));
        } else {
            this.inboxStyle.addLine(Html.fromHtml(line));
        }
    }

    public final Notification build() {
        this.builder.setStyle(this.inboxStyle);
        return this.builder.build();
    }
}
