package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;

final class ItemAnimatorListener extends AnimatorListenerAdapter {
    final ChatAdapter adapter;
    final ChatItem item;

    ItemAnimatorListener(ChatAdapter chatAdapter, ChatItem chatItem) {
        adapter = chatAdapter;
        item = chatItem;
    }

    /**
     * When the animator ends, clears the item's animating flag, keyed by history id.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        adapter.listener.setItemAnimating(item.getHistoryId(), false);
    }
}
