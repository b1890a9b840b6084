/*
 * Dialog button handler for the broadcast screen that sends the pending broadcast only after the
 * user confirms.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class DialogDismissListener implements BaseDialog.DialogButtonListener {
    final BroadcastActivity activity;

    DialogDismissListener(BroadcastActivity broadcastActivity) {
        this.activity = broadcastActivity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // Runs for every button, so any answer marks external calls as handled; the other buttons
        // send nothing.
        this.activity.getActivityController().setExternalCallsHandled(true);
        // -1: positive button
        if (i == DialogInterface.BUTTON_POSITIVE) {
            this.activity.sendPendingBroadcast();
        }
    }
}
