package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.animation.Animation;

import com.meldalio.joyn.common.ui.animation.FlipAnimations;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageViewHolder;

final class EnableFirstOnEndListener extends FlipAnimations.AnimationListenerAdapter {
    final ChatAdapter adapter;
    final MessageViewHolder holder;

    EnableFirstOnEndListener(ChatAdapter chatAdapter, MessageViewHolder messageViewHolder) {
        adapter = chatAdapter;
        holder = messageViewHolder;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Re-enables the play icon only after the flip ends, then refreshes the footer state for
        // the same holder.
        holder.playIcon.setEnabled(true);
        ChatAdapter.rebindMediaClickListeners(adapter, holder);
    }
}
