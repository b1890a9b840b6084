package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageViewHolder;

final class AnimatedStatusListener extends DeliverStatusView.NoOpStatusListener {
    final ChatAdapter adapter;
    final ChatItem item;
    final MessageViewHolder holder;

    AnimatedStatusListener(ChatAdapter chatAdapter, ChatItem chatItem, MessageViewHolder viewHolder) {
        adapter = chatAdapter;
        item = chatItem;
        holder = viewHolder;
    }

    @Override
    public final void onReplay(boolean success) {
        // Replays of incoming items are ignored entirely.
        if (item.isOutgoing()) {
            // bubbleView can be null, and only then is the fade-out skipped.
            if (holder.bubbleView != null) {
                holder.bubbleView.startAnimation(adapter.fadeOutAnimation);
            }
            if (success) {
                if (item.isVCard()) {
                    holder.deliverStatusView.animateOut();
                    return;
                } else {
                    holder.deliverStatusView.fadeOut();
                    return;
                }
            } else if (item.isVCard()) {
                ChatAdapter.resendItem(adapter, item, holder);
            }
        }
    }
}
