/*
 * Checks whether a text message fills its line limit. If so, it reveals the show-more button and
 * has the adapter hook up that button's click handling.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.View;

import com.meldalio.joyn.messaging.chat.ui.widget.TextMessageViewHolder;

final class ExpandTextRunnable implements Runnable {
    final ChatAdapter adapter;
    final TextMessageViewHolder holder;

    ExpandTextRunnable(ChatAdapter chatAdapter, TextMessageViewHolder textMessageViewHolder) {
        adapter = chatAdapter;
        holder = textMessageViewHolder;
    }

    @Override
    public final void run() {
        // getLineCount() reports 0 before the TextView is laid out, so this only works once layout
        // is done. The >= test means text that exactly meets the limit also gets the button, for
        // example 5 lines with a maximum of 5.
        if (holder.messageView.getLineCount() >= holder.messageView.getMaxLines()) {
            holder.showMoreButton.setVisibility(View.VISIBLE);
            ChatAdapter.enableClickListener(adapter, holder.showMoreButton, holder);
        }
    }
}
