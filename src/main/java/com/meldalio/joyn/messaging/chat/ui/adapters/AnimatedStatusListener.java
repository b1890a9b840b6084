/*
 * Updates one row when its delivery-status animation finishes, using the adapter, item and holder
 * captured at construction. For an incoming item, it first starts the adapter's shared fade-out on
 * the overlay. A success then hides the progress bar, with animateOut for videos and fadeOut for
 * everything else. A failure makes the adapter resend only if the item is a video. For example, a
 * failed incoming image gets the overlay fade and nothing more.
 */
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
    public final void onAnimationFinished(boolean success) {
        // Only incoming items react; outgoing ones keep their sent icon.
        if (item.isIncoming()) {
            // overlayView can be null, and only then is the fade-out skipped.
            if (holder.overlayView != null) {
                holder.overlayView.startAnimation(adapter.fadeOutAnimation);
            }
            // The early returns end the method once the bar is hidden; nothing follows them in
            // either branch.
            if (success) {
                if (item.isVideo()) {
                    holder.progressBar.animateOut();
                    return;
                } else {
                    holder.progressBar.fadeOut();
                    return;
                }
            } else if (item.isVideo()) {
                ChatAdapter.resendItem(adapter, item, holder);
            }
        }
    }
}
