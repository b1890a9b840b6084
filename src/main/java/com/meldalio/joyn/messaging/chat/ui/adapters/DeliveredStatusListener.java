/*
 * Handles a tap on a row's delivery-status view by calling ChatAdapter.handleRetryAction with the
 * flag set to false. This is the same call RetryClickListener makes for delete. The animation
 * callbacks are left to the base class.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageViewHolder;

final class DeliveredStatusListener extends DeliverStatusView.NoOpStatusListener {
    final ChatAdapter adapter;
    final MessageViewHolder holder;
    final ChatItem item;

    DeliveredStatusListener(ChatAdapter chatAdapter, MessageViewHolder viewHolder, ChatItem chatItem) {
        adapter = chatAdapter;
        holder = viewHolder;
        item = chatItem;
    }

    /**
     * The cancel icon beside the progress wheel removes the item, which stops its transfer.
     */
    @Override
    public final void onStatusClicked() {
        ChatAdapter.handleRetryAction(adapter, holder, item, false);
    }
}
