/*
 * Sets a row's fullscreen button enabled once a flip animation ends, so the button becomes
 * tappable only after the flip has finished, not when it starts. The holder is captured at
 * construction, so the change lands on the row it was bound to then.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.animation.Animation;

import com.meldalio.joyn.common.ui.animation.FlipAnimations;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageViewHolder;

final class EnableSecondOnEndListener extends FlipAnimations.AnimationListenerAdapter {
    final ChatAdapter adapter;
    final MessageViewHolder holder;

    EnableSecondOnEndListener(ChatAdapter chatAdapter, MessageViewHolder messageViewHolder) {
        adapter = chatAdapter;
        holder = messageViewHolder;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Counterpart for the fullscreen button. Unlike the play icon, no footer update follows.
        holder.fullscreenButton.setEnabled(true);
    }
}
