/*
 * Acts on the answer to the contact-share dialog. On the positive button it passes the contact's
 * id to the hosting activity, which must implement ContactShareFragment.ContactSelectListener, and
 * then collapses the fragment's search item if there is one.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;

final class ContactShareConfirmListener implements BaseDialog.DialogButtonListener {
    final ContactListItemClickListener parent;
    final ContactListItem contact;

    ContactShareConfirmListener(ContactListItemClickListener parent, ContactListItem contact) {
        this.parent = parent;
        this.contact = contact;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int button) {
        // Any other button does nothing here.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            // If the activity does not implement ContactSelectListener, the cast on the next line
            // throws ClassCastException.
            long contactId = this.contact.getContact().getId();

            ((ContactShareFragment.ContactSelectListener) this.parent.fragment.getActivity()).onContactSelected(contactId);
            if (this.parent.fragment.searchMenuItem != null)
                this.parent.fragment.searchMenuItem.collapseActionView();

        }
    }
}
