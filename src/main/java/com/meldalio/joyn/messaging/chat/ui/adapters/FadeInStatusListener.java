/*
 * Cross-fades from the progress bar to the retry button once the status animation finishes
 * successfully and the bar reports state 3. Any other state, or a failed animation, leaves the row
 * untouched. The retry button's fade carries a FadeAnimationListener that handles the visibility
 * changes, while the progress bar fades out at the same time.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.animation.AlphaAnimation;

import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageViewHolder;

final class FadeInStatusListener extends DeliverStatusView.NoOpStatusListener {
    final ChatAdapter adapter;
    final MessageViewHolder holder;

    FadeInStatusListener(ChatAdapter chatAdapter, MessageViewHolder viewHolder) {
        adapter = chatAdapter;
        holder = viewHolder;
    }

    @Override
    public final void onAnimationFinished(boolean successful) {
        if (successful && holder.progressBar.getState() == 3) {
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
            // The listener is on the retry fade only, so the bar becomes GONE when the retry fade
            // ends, not when its own fade does.
            fadeInAnimation.setAnimationListener(new FadeAnimationListener(this));
            holder.retryButton.startAnimation(fadeInAnimation);
            holder.progressBar.startAnimation(new AlphaAnimation(1.0F, 0.0F));
        }
    }
}
