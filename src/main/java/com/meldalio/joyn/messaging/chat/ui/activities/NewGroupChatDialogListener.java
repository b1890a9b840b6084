/*
 * Button handler for the blocked-contacts dialog on the new group chat screen, dispatching to one
 * of two static helpers on the activity.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class NewGroupChatDialogListener implements BaseDialog.DialogButtonListener {
    final NewGroupChatContactListActivity activity;

    NewGroupChatDialogListener(NewGroupChatContactListActivity newGroupChatContactListActivity) {
        this.activity = newGroupChatContactListActivity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // Confirming unblocks the selected contacts and starts the chat; otherwise the blocked
        // contacts are deselected.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // Only BUTTON_POSITIVE (-1) unblocks; negative, neutral and any other code take the
            // deselect path.
            NewGroupChatContactListActivity.unblockSelectedAndStartChat(this.activity);
        } else {
            NewGroupChatContactListActivity.deselectBlockedContacts(this.activity);
        }
    }
}
