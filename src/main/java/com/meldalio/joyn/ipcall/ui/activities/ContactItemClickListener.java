/*
 * Starts a call to the phone number at the clicked list position, looked up on the contact
 * captured when the listener was created.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.rcslib.core.api.contacts.Contact;

import timber.log.Timber;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final NewIpCallContactsListActivity activity;
    final Contact contact;

    ContactItemClickListener(NewIpCallContactsListActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks bounds against the captured contact, whose phone list may have changed since the
        // dialog opened. For example, position 3 with only 2 phones logs a warning instead of
        // throwing.
        if (position >= 0 && contact.getPhones().length > position) {
            activity.startCallTo(contact.getPhones()[position].getNumber());
        } else {
            Timber.w("Unable to launch IpCall: contact has changed while displaying the dialog.");
        }
    }
}
