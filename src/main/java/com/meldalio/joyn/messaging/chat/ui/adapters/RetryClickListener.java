/*
 * Connects a RetryView's two actions for one row to ChatAdapter.handleRetryAction: retry passes
 * true and delete passes false. The delete path is the same call DeliveredStatusListener makes for
 * a status tap, so both routes behave alike.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.RetryView;

final class RetryClickListener implements RetryView.RetryListener {
    final ChatAdapter adapter;
    final MessageViewHolder holder;
    final ChatItem item;

    RetryClickListener(ChatAdapter chatAdapter, MessageViewHolder viewHolder, ChatItem chatItem) {
        adapter = chatAdapter;
        holder = viewHolder;
        item = chatItem;
    }

    @Override
    public final void onRetry() {
        ChatAdapter.handleRetryAction(adapter, holder, item, true);
    }

    @Override
    public final void onDelete() {
        ChatAdapter.handleRetryAction(adapter, holder, item, false);
    }
}
