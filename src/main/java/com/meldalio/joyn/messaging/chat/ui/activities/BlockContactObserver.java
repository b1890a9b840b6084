/*
 * Watches a dialog-title value from the contact blacklist view model. For each non-null title it
 * shows a confirm dialog with the block OK and cancel texts, and the dialog's clicks go to
 * BlockContactDialogListener, which reaches the activity through this observer's field.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.contacts.profile.ui.models.ContactBlacklistViewModel;

final class BlockContactObserver implements Observer {
    final ChatOne2OneActivity activity;

    BlockContactObserver(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onChanged(@Nullable Object obj) {
        ContactBlacklistViewModel.BlockDialogTitle blockDialogTitle = (ContactBlacklistViewModel.BlockDialogTitle) obj;
        // A null value is skipped, so no dialog is built or shown for it.
        if (blockDialogTitle != null) {
            new ConfirmDialog.Builder(this.activity.getActivity()).setTitle(blockDialogTitle.getTitleRes()).setButtonOneText(R.string.block_contact_confirm_dialog_ok).setButtonTwoText(R.string.block_contact_confirm_dialog_cancel).setListener(new BlockContactDialogListener(this)).create().show();
        }
    }
}
