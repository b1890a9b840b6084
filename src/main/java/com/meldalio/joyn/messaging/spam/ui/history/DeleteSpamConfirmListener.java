/*
 * Confirmation listener for deleting one spam thread; on the positive button it deletes the number
 * chosen in the context menu.
 */
package com.meldalio.joyn.messaging.spam.ui.history;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

final class DeleteSpamConfirmListener implements BaseDialog.DialogButtonListener {

    final SpamContextMenuListener parent;

    DeleteSpamConfirmListener(SpamContextMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onButtonClick(final Dialog dialog, final int button) {
        if (button == Dialog.BUTTON_POSITIVE) {

            // Remove spammer from blocked contacts -> spamhistory
            parent.parent.fragment.contacts.deleteContact(PhoneNumber.parse(parent.phoneNumber));
        }
    }
}
