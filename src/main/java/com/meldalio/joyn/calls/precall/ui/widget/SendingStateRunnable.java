/*
 * Puts a photo frame into its sending look, with status state 0, zero progress and the sending
 * caption, fading caption and status in and the loading wheel out, the reverse of
 * ImageLoadRunnable's alphas.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import com.meldalio.joyn.R;

final class SendingStateRunnable implements Runnable {
    final ContactProfileEnCallForm.PhotoFrame holder;

    SendingStateRunnable(ContactProfileEnCallForm.PhotoFrame photoFrame) {
        this.holder = photoFrame;
    }

    @Override
    public final void run() {
        holder.deliverStatus.setState(0);
        holder.deliverStatus.setProgress(0.0f);
        holder.captionView.setText(R.string.chat_item_state_sending);
        holder.captionView.animate().alpha(1.0f);
        holder.deliverStatus.animate().alpha(1.0f);
        holder.loadingWheel.animate().alpha(0.0f);
    }
}
