/*
 * Runnable that builds and shows a confirm dialog titled with the given failure message, with
 * fixed subtitle and button texts, and routes its button clicks to InvitationFailDialogListener.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;

final class InvitationFailRunnable implements Runnable {

    final SharedSketchActivity activity;

    /**
     * Used as the dialog title, above the fixed subtitle resource.
     */
    final String message;

    InvitationFailRunnable(SharedSketchActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        new ConfirmDialog.Builder(activity)
            .setTitle(message)
            .setSubtitle(R.string.shared_sketch_invitation_fail_dialog_message)
            .setButtonOneText(R.string.shared_sketch_invitation_fail_dialog_positive)
            .setButtonTwoText(R.string.shared_sketch_invitation_fail_dialog_negative)
            .setListener(new InvitationFailDialogListener(this))
            .create()
            .show();
    }
}
