/*
 * Dialog button handler that leaves the group chat when the positive button is pressed; every
 * button, positive or not, first flags external calls as handled.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class GroupChatDeleteDialogListener implements BaseDialog.DialogButtonListener {
    final GroupChatActivity activity;

    GroupChatDeleteDialogListener(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        this.activity.getActivityController().setExternalCallsHandled(true);
        // -1 is the positive button
        if (i == DialogInterface.BUTTON_POSITIVE) {
            this.activity.leaveGroupChat();
        }
    }
}
