/*
 * When the dialog is dismissed, flags external calls as handled on the activity controller, then
 * rejects the transfer whose history id the ShowInfoDialogRunnable2 holds.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.DialogInterface;

final class ControllerDismissListener implements DialogInterface.OnDismissListener {
    final ShowInfoDialogRunnable2 runnable;

    ControllerDismissListener(ShowInfoDialogRunnable2 showInfoDialogRunnable2) {
        this.runnable = showInfoDialogRunnable2;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.runnable.activity.getActivityController().setExternalCallsHandled(true);
        this.runnable.activity.fileTransferViewModel.rejectTransfer(this.runnable.historyId);
    }
}
