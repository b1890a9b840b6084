/*
 * Shows upload progress on a photo frame as a percentage, with the sending caption.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import com.meldalio.joyn.R;

final class ProgressUpdateRunnable implements Runnable {
    final ContactProfileEnCallForm.PhotoFrame holder;
    final long bytesSent;
    final long totalBytes;

    ProgressUpdateRunnable(ContactProfileEnCallForm.PhotoFrame photoFrame, long fileSize, long totalSize) {
        this.holder = photoFrame;
        this.bytesSent = fileSize;
        this.totalBytes = totalSize;
    }

    @Override
    public final void run() {
        // Float division: 250 of 1000 bytes gives 25.0; a totalBytes of 0 yields Infinity, or NaN
        // when bytesSent is also 0.
        holder.deliverStatus.setProgress(bytesSent * 100f / totalBytes);
        holder.captionView.setText(R.string.chat_item_state_sending);
    }
}
