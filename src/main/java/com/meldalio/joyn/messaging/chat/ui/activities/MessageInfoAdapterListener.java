/*
 * Item listener for the message info screen in which every callback has an empty body, so dismiss,
 * retry, transfer answers and scroll requests are all ignored.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;

final class MessageInfoAdapterListener implements ChatAdapter.ChatItemListener {
    final MessageInfoActivity activity;

    MessageInfoAdapterListener(MessageInfoActivity messageInfoActivity) {
        this.activity = messageInfoActivity;
    }

    // The info screen shows the message only; its rows offer no actions.

    @Override
    public final void onItemDismissed(ChatItem chatItem) {
    }

    @Override
    public final void onItemRetried(ChatItem chatItem) {
    }

    @Override
    public final void onTransferAnswered(ChatItem chatItem, boolean accepted) {
    }

    /**
     * Pending scroll requests are dropped too, so the list keeps its position.
     */
    @Override
    public final void onScrollPending() {
    }
}
