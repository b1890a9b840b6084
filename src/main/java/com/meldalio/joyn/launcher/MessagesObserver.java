package com.meldalio.joyn.launcher;

import android.content.Context;
import android.database.ContentObserver;
import android.support.annotation.NonNull;

import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.meldalio.joyn.widget.MessagesWidget;

/**
 * Keeps the chat badge and messages widget in step with unread rich messaging threads.
 */
public final class MessagesObserver extends ContentObserver {

    private final Context context;

    private MessagesObserver(final Context context) {
        super(null);
        this.context = context;
    }

    public static void register(@NonNull Context context) {
        context.getContentResolver().registerContentObserver(RichMessagingThreads.CONTENT_URI, true,
                new MessagesObserver(context));
    }

    @Override
    public final void onChange(boolean selfChange) {
        int unreadCount = RichMessagingThreads.getThreadUnreadCount(context.getContentResolver());
        // A count of zero or less clears the badge and resets the widget instead of showing a
        // number.
        if (unreadCount > 0) {
            BadgeUpdater.updateChatBadge(context, unreadCount);
            MessagesWidget.updateCount(context, unreadCount);
        } else {
            BadgeUpdater.clearChatBadge(context);
            MessagesWidget.updateCount(context);
        }
    }
}
