/*
 * Redraws the adapter row that holds one chat item. The position is looked up when this runs, not
 * when the runnable is built.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;

final class NotifyItemChangedRunnable implements Runnable {
    final BaseChatActivity activity;
    final ChatItem item;

    NotifyItemChangedRunnable(BaseChatActivity baseChatActivity, ChatItem chatItem) {
        this.activity = baseChatActivity;
        this.item = chatItem;
    }

    @Override
    public final void run() {
        this.activity.chatAdapter.notifyItemChanged(this.activity.chatAdapter.getPositionOf(this.item));
    }
}
