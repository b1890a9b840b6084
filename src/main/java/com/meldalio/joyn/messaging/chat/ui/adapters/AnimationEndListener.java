package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final ChatAdapter adapter;
    final ChatItem item;

    AnimationEndListener(ChatAdapter chatAdapter, ChatItem chatItem) {
        adapter = chatAdapter;
        item = chatItem;
    }

    /**
     * When the animator ends, clears the animating flag keyed by the item itself, not its history
     * id.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        adapter.listener.setAnimating(item, false);
    }
}
