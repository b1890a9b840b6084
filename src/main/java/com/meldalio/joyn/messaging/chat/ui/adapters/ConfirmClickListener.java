/*
 * Routes a ConfirmView's accept and deny buttons for one row to ChatAdapter.handleConfirmAction.
 * Both pass the same adapter, holder and item, and differ only in the flag: true for accept, false
 * for deny. The adapter's static helper decides what each choice does.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.ConfirmView;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageViewHolder;

final class ConfirmClickListener implements ConfirmView.ConfirmListener {
    final ChatAdapter adapter;
    final MessageViewHolder holder;
    final ChatItem item;

    ConfirmClickListener(ChatAdapter chatAdapter, MessageViewHolder viewHolder, ChatItem chatItem) {
        adapter = chatAdapter;
        holder = viewHolder;
        item = chatItem;
    }

    @Override
    public final void onAccept() {
        ChatAdapter.handleConfirmAction(adapter, holder, item, true);
    }

    @Override
    public final void onDeny() {
        ChatAdapter.handleConfirmAction(adapter, holder, item, false);
    }
}
