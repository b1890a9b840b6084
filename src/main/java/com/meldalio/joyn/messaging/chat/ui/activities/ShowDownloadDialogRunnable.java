/*
 * Opens a progress dialog for a file download and stores it in the send task.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.ProgressDialog;

import com.meldalio.joyn.R;

final class ShowDownloadDialogRunnable implements Runnable {
    final BaseChatActivity.SendFileTask task;
    final BaseChatActivity activity;

    ShowDownloadDialogRunnable(BaseChatActivity.SendFileTask sendFileTask, BaseChatActivity baseChatActivity) {
        this.task = sendFileTask;
        this.activity = baseChatActivity;
    }

    @Override
    public final void run() {
        // The dialog is kept in the task's field so that HideDownloadDialogRunnable can dismiss it
        // later and clear the reference.
        this.task.progressDialog = new ProgressDialog(this.activity, R.style.AlertDialog);
        this.task.progressDialog.setMessage(this.activity.getString(R.string.file_download));
        this.task.progressDialog.show();
    }
}
