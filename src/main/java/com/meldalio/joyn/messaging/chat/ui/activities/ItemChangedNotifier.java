/*
 * Redraws the row of one chat item in the chat adapter.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;

final class ItemChangedNotifier implements Runnable {
    final ChatOne2OneActivity activity;
    final ChatItem item;

    ItemChangedNotifier(ChatOne2OneActivity chatOne2OneActivity, ChatItem chatItem) {
        this.activity = chatOne2OneActivity;
        this.item = chatItem;
    }

    @Override
    public final void run() {
        // The position is looked up when the runnable runs, not when it is posted, so rows added
        // or removed in between do not shift the target.
        this.activity.chatAdapter.notifyItemChanged(this.activity.chatAdapter.getPositionOf(this.item));
    }
}
