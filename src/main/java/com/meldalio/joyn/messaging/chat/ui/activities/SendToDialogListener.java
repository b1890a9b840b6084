package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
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
        // Button -1 hands the compose widget to access$2000. Any other button re-checks the radio
        // button for the method still in sendMethod.
        if (i == -1) {
            SendToActivity.access$2000(this.activity, this.composeWidget);
            return;
        }
        ((RadioButton) this.activity.findViewById(this.activity.sendMethod.getResId())).setChecked(true);
    }
}
