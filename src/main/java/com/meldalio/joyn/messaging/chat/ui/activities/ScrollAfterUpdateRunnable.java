package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;

import java.util.List;

/**
 * Posted task that adds a batch of items, then resets the scroll tracking and clears the
 * new-messages header as needed.
 */
final class ScrollAfterUpdateRunnable implements Runnable {
    final BaseChatActivity activity;
    final List list;
    final ChatItem item;

    ScrollAfterUpdateRunnable(BaseChatActivity baseChatActivity, List list, ChatItem chatItem) {
        this.activity = baseChatActivity;
        this.list = list;
        this.item = chatItem;
    }

    @Override
    public final void run() {
        // Nothing else happens when addItems reports that the list did not change.
        if (this.activity.chatItems.mergeItems(this.list)) {
            boolean updated;
            // The list follows the user's own messages, and others only while the user has
            // scrolled less than one list height.
            if (this.item.isOutgoing() || this.activity.scrollListener.scrolledDistance < this.activity.chatList.getHeight()) {
                updated = true;
            } else {
                updated = false;
            }
            if (updated) {
                this.activity.updateEmptyState();
                this.activity.scrollListener.scrolledDistance = 0;
            }
            // Answering clears the new-messages header.
            if (this.item.isOutgoing()) {
                this.activity.chatAdapter.clearNewMessagesHeader();
            }
        }
    }
}
