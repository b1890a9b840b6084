/*
 * Confirmation handler for switching the broadcast method: on confirm it applies the chosen
 * method; otherwise it puts the radio selection back.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.BroadcastMethod;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

final class ModeDialogListener implements BaseDialog.DialogButtonListener {
    final BroadcastActivity activity;
    final BroadcastMethod mode;

    ModeDialogListener(BroadcastActivity broadcastActivity, BroadcastMethod broadcastMethod) {
        this.activity = broadcastActivity;
        this.mode = broadcastMethod;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // -1: positive button
        if (i == DialogInterface.BUTTON_POSITIVE) {
            this.activity.setBroadcastMethod(this.mode);
            // Non-RCS participants are hidden only when the new method is RCS.
            this.activity.participantsFragment.setHideNonRcs(this.mode == BroadcastMethod.RCS);
            // The method is stored per thread by its enum ordinal, so reordering the
            // BroadcastMethod constants would change what stored values mean.
            MessagingApi.setThreadMethod(this.activity.getThreadId(), this.mode.ordinal());
            return;
        }
        // Restore the selection of the current method
        ((RadioButton) this.activity.findViewById(this.activity.broadcastMethod.getResId())).setChecked(true);
    }
}
