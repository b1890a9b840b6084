package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class NewGroupChatDialogListener implements BaseDialog.DialogButtonListener {
    final NewGroupChatContactListActivity activity;

    NewGroupChatDialogListener(NewGroupChatContactListActivity newGroupChatContactListActivity) {
        this.activity = newGroupChatContactListActivity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // Button -1 takes the access$1900 path, and every other button takes access$2200.
        if (i == -1) {
            NewGroupChatContactListActivity.access$1900(this.activity);
        } else {
            NewGroupChatContactListActivity.access$2200(this.activity);
        }
    }
}
