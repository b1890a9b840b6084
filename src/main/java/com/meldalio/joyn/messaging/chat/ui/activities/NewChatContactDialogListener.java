/*
 * Dialog button handler that expands the search action view when a search menu item exists and the
 * visible flag is false; every button is handled alike.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class NewChatContactDialogListener implements BaseDialog.DialogButtonListener {
    final NewChatContactListActivity activity;

    NewChatContactDialogListener(NewChatContactListActivity newChatContactListActivity) {
        this.activity = newChatContactListActivity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        if (this.activity.searchMenuItem != null && !this.activity.visible) {
            this.activity.searchMenuItem.expandActionView();
        }
    }
}
