/*
 * Tells the group chat adapter to redraw the row of one chat item. The item's position is looked
 * up when the runnable runs, so list changes made after posting are reflected.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;

final class ItemChangedRunnable implements Runnable {
    final GroupChatActivity activity;
    final ChatItem item;

    ItemChangedRunnable(GroupChatActivity groupChatActivity, ChatItem chatItem) {
        this.activity = groupChatActivity;
        this.item = chatItem;
    }

    @Override
    public final void run() {
        this.activity.chatAdapter.notifyItemChanged(this.activity.chatAdapter.getPositionOf(this.item));
    }
}
