/*
 * Scrolls the chat list either to a given item or, when no item is given, to the last position of
 * the adapter.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.list.ChatRecyclerView;

final class BaseChatScrollToItemRunnable implements Runnable {
    final BaseChatActivity activity;
    final ChatItem chatItem;

    BaseChatScrollToItemRunnable(BaseChatActivity baseChatActivity, ChatItem chatItem) {
        this.activity = baseChatActivity;
        this.chatItem = chatItem;
    }

    @Override
    public final void run() {
        ChatRecyclerView chatList;
        int itemCount;
        if (this.chatItem != null) {
            chatList = this.activity.chatList;
            // The item's index comes from the adapter's own lookup.
            itemCount = this.activity.chatAdapter.getPositionOf(this.chatItem);
        } else {
            chatList = this.activity.chatList;
            // With no item the target is the last index; an empty adapter gives -1 here.
            itemCount = this.activity.chatAdapter.getItemCount() - 1;
        }
        chatList.scrollToPosition(itemCount);
    }
}
