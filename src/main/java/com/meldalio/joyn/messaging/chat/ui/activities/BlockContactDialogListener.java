/*
 * Handles the buttons of the block-contact confirm dialog that BlockContactObserver builds. Any
 * button marks external calls as handled, and only the positive one asks the blacklist view model
 * to request permission and unblock.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class BlockContactDialogListener implements BaseDialog.DialogButtonListener {
    final BlockContactObserver observer;

    BlockContactDialogListener(BlockContactObserver blockContactObserver) {
        this.observer = blockContactObserver;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        this.observer.activity.getActivityController().setExternalCallsHandled(true);
        // -1 is the positive button
        if (i == DialogInterface.BUTTON_POSITIVE) {
            this.observer.activity.blacklistViewModel.requestPermissionAndUnblock();
        }
    }
}
