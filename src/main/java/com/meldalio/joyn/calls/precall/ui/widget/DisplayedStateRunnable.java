/*
 * Switches a photo frame to its displayed look: progress filled, the status view animated to state
 * 2, and the displayed caption.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import com.meldalio.joyn.R;

final class DisplayedStateRunnable implements Runnable {
    final ContactProfileEnCallForm.PhotoFrame holder;

    DisplayedStateRunnable(ContactProfileEnCallForm.PhotoFrame photoFrame) {
        holder = photoFrame;
    }

    @Override
    public final void run() {
        holder.deliverStatus.setProgress(100.0f);
        // Attached before the animation starts, so the fade-out follows when it finishes.
        holder.deliverStatus.setListener(new DisplayedStatusListener(this));
        holder.deliverStatus.animateToState(2);
        holder.captionView.setText(R.string.chat_item_state_displayed);
    }
}
