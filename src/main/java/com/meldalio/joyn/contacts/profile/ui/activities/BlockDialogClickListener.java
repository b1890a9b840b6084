/*
 * Handles a press on the block confirmation dialog. It first marks external calls as handled on
 * the activity controller. Then, only for the positive button, it asks the blacklist view model to
 * run its READ_CONTACTS-checked action.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class BlockDialogClickListener implements BaseDialog.DialogButtonListener {
    final BlockContactObserver observer;

    BlockDialogClickListener(BlockContactObserver observer) {this.observer = observer;}

    @Override
    public final void onButtonClick(Dialog dialog, int which) {
        // This runs before the button check, so every button, not just the positive one, sets the
        // flag.
        observer.activity.getActivityController().setExternalCallsHandled(true);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            observer.activity.blacklistViewModel.requestPermissionAndUnblock();
        }
    }
}
