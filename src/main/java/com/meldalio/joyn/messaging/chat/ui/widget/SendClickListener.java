/*
 * Hands the current recordingPath to the listener's onSend. It does not stop the recorder or hide
 * the view itself.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final AudioRecordView recordView;

    SendClickListener(AudioRecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public final void onClick(View v) {
        if (recordView.listener != null) {
            recordView.listener.onSend(recordView.recordingPath);
        }
    }
}
