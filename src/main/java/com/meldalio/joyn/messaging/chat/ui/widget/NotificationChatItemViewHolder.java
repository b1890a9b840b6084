package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.widget.TextView;

/**
 * View holder for notification chat items, which use their own layout
 * instead of the one of regular chat items.
 */
public final class NotificationChatItemViewHolder extends ChatViewHolder {
    /**
     * Not set by the constructor; NotificationChatItemViewHolderFactory fills it after inflation.
     */
    public TextView messageView;

    public NotificationChatItemViewHolder(View itemView) {
        super(itemView);
    }
}
