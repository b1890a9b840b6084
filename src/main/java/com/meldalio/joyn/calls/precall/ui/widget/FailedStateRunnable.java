/*
 * Switches a photo frame to its failed look: the status view animates to state 3 and the failed
 * caption is set, with progress left unchanged.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import com.meldalio.joyn.R;

final class FailedStateRunnable implements Runnable {

    final ContactProfileEnCallForm.PhotoFrame holder;

    FailedStateRunnable(ContactProfileEnCallForm.PhotoFrame photoFrame) {
        this.holder = photoFrame;
    }

    @Override
    public final void run() {
        holder.deliverStatus.animateToState(3);
        holder.captionView.setText(R.string.chat_item_state_failed);
    }
}
