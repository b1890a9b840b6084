/*
 * Button handler for the send-method dialog, built with the method the user just picked; it
 * commits that choice or puts the radio group back.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.SendToMethod;

final class SendToDialogListener implements BaseDialog.DialogButtonListener {
    final SendToActivity activity;
    final SendToMethod composeWidget;

    SendToDialogListener(SendToActivity sendToActivity, SendToMethod sendToMethod) {
        this.activity = sendToActivity;
        this.composeWidget = sendToMethod;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // Button -1 takes the chosen method. Any other button re-checks the radio
        // button for the method still in sendMethod.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // Only here does sendMethod change; the other branch dereferences it, so a null
            // sendMethod there would throw.
            this.activity.setSendMethod(this.composeWidget);
            return;
        }
        ((RadioButton) this.activity.findViewById(this.activity.sendMethod.getResId())).setChecked(true);
    }
}
