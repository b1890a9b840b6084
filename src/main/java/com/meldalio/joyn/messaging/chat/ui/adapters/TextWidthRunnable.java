/*
 * Resizes the timestamp container by however much the given text's measured width exceeds the
 * state view's current width, never going below the container's minimum width.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.ViewGroup;

import com.meldalio.joyn.messaging.chat.ui.widget.ChatViewHolder;

final class TextWidthRunnable implements Runnable {
    final ChatAdapter adapter;
    final ChatViewHolder holder;
    final String text;

    TextWidthRunnable(ChatAdapter chatAdapter, ChatViewHolder chatViewHolder, String str) {
        this.adapter = chatAdapter;
        this.holder = chatViewHolder;
        this.text = str;
    }

    @Override
    public final void run() {
        // Example: text measuring 60px in a 40px state view gives +20, so a 100px container
        // becomes 120px. A 30px text gives -10 and 90px, which is raised to the minimum if that is
        // larger.
        float f = this.holder.stateView.getPaint().measureText(this.text) - ((float) this.holder.stateView.getWidth());
        ViewGroup.LayoutParams layoutParams = this.holder.timestampContainer.getLayoutParams();
        layoutParams.width = (int) (((float) layoutParams.width) + f);
        if (layoutParams.width < this.holder.timestampContainer.getMinimumWidth()) {
            layoutParams.width = this.holder.timestampContainer.getMinimumWidth();
        }
        this.holder.timestampContainer.setLayoutParams(layoutParams);
    }
}
