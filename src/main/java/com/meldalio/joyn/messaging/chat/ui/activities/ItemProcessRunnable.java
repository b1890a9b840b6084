/*
 * Merges one chat item into the activity's chatItems by wrapping it in a one-element list, the
 * same path ListUpdateRunnable takes for whole lists.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;

final class ItemProcessRunnable implements Runnable {
    final BaseChatActivity activity;
    final ChatItem item;

    ItemProcessRunnable(BaseChatActivity baseChatActivity, ChatItem chatItem) {
        this.activity = baseChatActivity;
        this.item = chatItem;
    }

    @Override
    public final void run() {
        this.activity.chatItems.mergeItems(java.util.Collections.singletonList(this.item));
    }
}
