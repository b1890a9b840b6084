/*
 * Reports an item dismissal to the adapter's listener when the attached Animator ends. The
 * listener field is read at that point, so if it was cleared during the animation, the dismissal
 * is dropped silently.
 */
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
     * Once the row has animated out, the screen removes the item.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        if (adapter.listener != null) {
            adapter.listener.onItemDismissed(item);
        }
    }
}
