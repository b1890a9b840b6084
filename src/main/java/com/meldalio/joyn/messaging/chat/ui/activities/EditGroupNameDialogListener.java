/*
 * Handles the group-name edit dialog for the group chat. Every button flags external calls as
 * handled. The positive button passes the entered text to MessagingApi.setDisplayName and hides
 * the display-name hint when that text is not blank.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.common.ui.dialogs.EditDialog;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

final class EditGroupNameDialogListener implements BaseDialog.DialogButtonListener {
    final GroupChatActivity activity;

    EditGroupNameDialogListener(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        this.activity.getActivityController().setExternalCallsHandled(true);
        // -1 is the positive button
        if (i == DialogInterface.BUTTON_POSITIVE) {
            String text = ((EditDialog) dialog).getText();
            MessagingApi.setDisplayName(text);
            // Blank text is still passed to setDisplayName above, but the hint is then left as it
            // is.
            if (!StringUtils2.isBlank((CharSequence) text)) {
                ViewUtils.setVisibilityIfChanged(this.activity.displayNameHint, View.GONE);
            }
        }
    }
}
