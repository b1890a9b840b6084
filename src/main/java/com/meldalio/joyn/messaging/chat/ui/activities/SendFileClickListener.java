/*
 * Debounced click handler for the file-transfer send view that calls sendFile on the activity.
 * Rapid repeated taps are filtered before doClick is reached.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SendFileClickListener extends DebouncingOnClickListener {
    final FileTransferActivity_ViewBinding binding;
    final FileTransferActivity activity;

    SendFileClickListener(FileTransferActivity_ViewBinding fileTransferActivity_ViewBinding, FileTransferActivity fileTransferActivity) {
        this.binding = fileTransferActivity_ViewBinding;
        this.activity = fileTransferActivity;
    }

    @Override
    public final void doClick(View view) {
        this.activity.sendFile();
    }
}
