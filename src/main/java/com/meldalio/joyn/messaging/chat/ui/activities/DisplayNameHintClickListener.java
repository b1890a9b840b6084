/*
 * Click handler for the missing display-name hint in a group chat; each click builds a new edit
 * dialog, and its EditGroupNameDialogListener receives the activity.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.EditDialog;

/**
 * Opens the dialog where the user sets the name the group members see.
 */
final class DisplayNameHintClickListener implements View.OnClickListener {
    final GroupChatActivity activity;

    DisplayNameHintClickListener(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public final void onClick(View view) {
        // The title and OK text come from resources; the hint and the second button use the
        // builder's defaults.
        new EditDialog.Builder(this.activity)
                .setTitle(R.string.chat_alias_not_set_notification_title)
                .setDefaultHint()
                .setButtonOneText(R.string.info_dialog_ok)
                .setDefaultButtonTwoText()
                .setListener(new EditGroupNameDialogListener(this.activity))
                .create()
                .show();
    }
}
