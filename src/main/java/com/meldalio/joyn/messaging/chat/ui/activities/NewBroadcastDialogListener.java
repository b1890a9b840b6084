/*
 * Button handler for the broadcast method dialog, created with the method the user picked; it
 * either commits that method or undoes the radio change in the UI.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.BroadcastMethod;

final class NewBroadcastDialogListener implements BaseDialog.DialogButtonListener {
    final NewBroadcastActivity activity;
    final BroadcastMethod composeWidget;

    NewBroadcastDialogListener(NewBroadcastActivity newBroadcastActivity, BroadcastMethod broadcastMethod) {
        this.activity = newBroadcastActivity;
        this.composeWidget = broadcastMethod;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // Button -1 takes the chosen method. Any other button re-checks the radio
        // button of the method still held in selectedMethod.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // Only this branch changes selectedMethod; the other branch reads it and would throw
            // if it were null.
            this.activity.setSelectedMethod(this.composeWidget);
            return;
        }
        ((RadioButton) this.activity.findViewById(this.activity.selectedMethod.getResId())).setChecked(true);
    }
}
