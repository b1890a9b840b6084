/*
 * Click handler that opens the activity's file in a viewer through IntentLauncher; the file field
 * is read at click time, not when the listener is built.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import com.meldalio.joyn.common.IntentLauncher;

final class FileTransferClickListener implements View.OnClickListener {
    final FileTransferActivity activity;

    FileTransferClickListener(FileTransferActivity fileTransferActivity) {
        this.activity = fileTransferActivity;
    }

    @Override
    public final void onClick(View view) {
        IntentLauncher.openFileViewer(this.activity, this.activity.file);
    }
}
