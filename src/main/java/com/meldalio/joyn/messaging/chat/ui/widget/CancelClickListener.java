/*
 * Discards the current recording by deleting the file at recordingPath. A delete failure is only
 * logged, so onCancel still reaches the listener. The listener may be null after release or before
 * setListener.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

import com.meldalio.rcslib.utils.files.FileUtils2;
import timber.log.Timber;

final class CancelClickListener implements View.OnClickListener {
    final AudioRecordView recordView;

    CancelClickListener(AudioRecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public final void onClick(View v) {
        try {
            FileUtils2.deleteFile(recordView.recordingPath);
        } catch (Exception e) {
            Timber.w("Fail to delete discarded voice note. Error: %s", e.getMessage());
        }

        if (recordView.listener != null) {
            recordView.listener.onCancel();
        }
    }
}
