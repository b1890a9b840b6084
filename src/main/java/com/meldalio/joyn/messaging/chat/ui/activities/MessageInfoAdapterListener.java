package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Every callback is a no-op, so selection and clicks have no effect on this screen.
 */
final class MessageInfoAdapterListener implements ChatAdapter.ChatItemListener {
    final MessageInfoActivity activity;

    MessageInfoAdapterListener(MessageInfoActivity messageInfoActivity) {
        this.activity = messageInfoActivity;
    }

    @Override
    public final void onSelectionChanged() {
    }

    @Override
    public final void onItemClicked(ChatItem chatItem, boolean flag) {
    }

    @Override
    public final void onItemClickedById(HistoryId historyId, boolean flag) {
    }
}
