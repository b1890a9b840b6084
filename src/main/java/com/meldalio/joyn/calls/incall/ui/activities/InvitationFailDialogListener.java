/*
 * Handles the buttons of the invitation failure dialog built by InvitationFailRunnable, and
 * reaches the sketch activity through that runnable.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.rcslib.utils.ViewUtils;

final class InvitationFailDialogListener implements BaseDialog.DialogButtonListener {

    final InvitationFailRunnable parent;

    InvitationFailDialogListener(InvitationFailRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int button) {
        // Retrying only makes the send button visible again and sends nothing here; the negative
        // button finishes the activity, and any other button value is ignored.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            //Retry sending invitation
            ViewUtils.setVisibilityIfChanged(parent.activity.sendButton, View.VISIBLE);
        } else if (button == DialogInterface.BUTTON_NEGATIVE) {
            parent.activity.finish();
        }
    }
}
