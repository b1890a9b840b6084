package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageViewHolder;

/**
 * Same handling as AnimatedStatusListener, minus the incoming check and overlay fade. Once the
 * icons are shown, videos animate them out and others fade out; once they are hidden, only videos
 * are resent.
 */
final class StatusChangeListener extends DeliverStatusView.NoOpStatusListener {
    final ChatAdapter adapter;
    final ChatItem item;
    final MessageViewHolder holder;

    StatusChangeListener(ChatAdapter chatAdapter, ChatItem chatItem, MessageViewHolder viewHolder) {
        adapter = chatAdapter;
        item = chatItem;
        holder = viewHolder;
    }

    @Override
    public final void onAnimationFinished(boolean success) {
        if (success) {
            if (item.isVideo()) {
                holder.progressBar.animateOut();
            } else {
                holder.progressBar.fadeOut();
            }
        } else if (item.isVideo()) {
            ChatAdapter.resendItem(adapter, item, holder);
        }
    }
}
