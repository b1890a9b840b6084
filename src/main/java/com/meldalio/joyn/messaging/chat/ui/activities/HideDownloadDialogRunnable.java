/*
 * Closes a send task's download progress dialog and reports a failure for one status value.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.widget.Toast;

import com.meldalio.joyn.R;

final class HideDownloadDialogRunnable implements Runnable {
    final BaseChatActivity.SendFileTask task;
    final int status;
    final BaseChatActivity activity;

    HideDownloadDialogRunnable(BaseChatActivity.SendFileTask sendFileTask, int i, BaseChatActivity baseChatActivity) {
        this.task = sendFileTask;
        this.status = i;
        this.activity = baseChatActivity;
    }

    @Override
    public final void run() {
        // Clearing the field after dismissing lets later checks see that no dialog is open, and
        // makes a repeated run skip the dismissal.
        if (this.task.progressDialog != null) {
            this.task.progressDialog.dismiss();
            this.task.progressDialog = null;
        }
        // Only status 7 shows the failure toast; every other value closes the dialog silently.
        if (this.status == 7) {
            Toast.makeText(this.activity, R.string.file_download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
