/*
 * Switches a photo frame to its delivered look: progress filled to 100, the status view animated
 * to state 1, and the delivered caption.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import com.meldalio.joyn.R;

final class DeliveredStateRunnable implements Runnable {
    final ContactProfileEnCallForm.PhotoFrame holder;

    DeliveredStateRunnable(ContactProfileEnCallForm.PhotoFrame photoFrame) {
        this.holder = photoFrame;
    }

    @Override
    public final void run() {
        holder.deliverStatus.setProgress(100.0f);
        holder.deliverStatus.animateToState(1);
        holder.captionView.setText(R.string.chat_item_state_delivered);
    }
}
