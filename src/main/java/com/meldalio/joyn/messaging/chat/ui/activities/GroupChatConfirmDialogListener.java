/*
 * Dialog button handler for the group chat: any button flags external calls as handled on the
 * activity controller, and only the positive button calls setupContent.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class GroupChatConfirmDialogListener implements BaseDialog.DialogButtonListener {
    final GroupChatActivity activity;

    GroupChatConfirmDialogListener(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // The flag is set before the button is checked, so cancelling also sets it.
        this.activity.getActivityController().setExternalCallsHandled(true);
        // -1 is the positive button
        if (i == DialogInterface.BUTTON_POSITIVE) {
            this.activity.setupContent();
        }
    }
}
