/*
 * Shows a two-button confirmation dialog each time the blacklist view model emits a block dialog
 * title. The dialog's title comes from that value, and its clicks go to BlockDialogClickListener,
 * which reaches the activity through this observer.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.contacts.profile.ui.models.ContactBlacklistViewModel;

final class BlockContactObserver implements Observer {
    final ContactProfileActivity activity;

    BlockContactObserver(ContactProfileActivity activity) {this.activity = activity;}

    @Override
    public final void onChanged(@Nullable Object value) {
        // A null value shows nothing. Any non-null value must be a BlockDialogTitle, since the
        // cast throws ClassCastException on any other type.
        ContactBlacklistViewModel.BlockDialogTitle dialogTitle = (ContactBlacklistViewModel.BlockDialogTitle) value;
        if (dialogTitle != null) {
            new ConfirmDialog.Builder(activity.getActivity()).setTitle(dialogTitle.getTitleRes())
                    .setButtonOneText(R.string.block_contact_confirm_dialog_ok)
                    .setButtonTwoText(R.string.block_contact_confirm_dialog_cancel)
                    .setListener(new BlockDialogClickListener(this))
                    .create().show();
        }
    }
}
