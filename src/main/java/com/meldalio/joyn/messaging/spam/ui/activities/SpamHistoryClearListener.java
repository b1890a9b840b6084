/*
 * Dialog listener for the clear-all confirmation. On the positive button it deletes every blocked
 * number from the activity's blocking manager; other buttons do nothing.
 */
package com.meldalio.joyn.messaging.spam.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

final class SpamHistoryClearListener implements BaseDialog.DialogButtonListener {

    final SpamHistoryActivity activity;

    SpamHistoryClearListener(final SpamHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(final Dialog dialog, final int button) {
        if (button == Dialog.BUTTON_POSITIVE) {

            // Remove spammers from blocked contacts -> spamhistory
            ContactBlockingManager mgr = activity.contacts;
            // The list comes from a static call while deletions go through the injected instance;
            // an empty array deletes nothing, and each string is parsed into a PhoneNumber first.
            String[] contacts = ContactBlockingManager.getBlockedContacts();
            for (String contact : contacts) {
                mgr.deleteContact(PhoneNumber.parse(contact));
            }
        }
    }
}
