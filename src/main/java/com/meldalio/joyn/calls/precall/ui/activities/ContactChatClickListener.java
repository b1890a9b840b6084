/*
 * Handles a tap on one row of a contact's phone list by starting a call to the number at that
 * row's position in contact.getPhones().
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.rcslib.core.api.contacts.Contact;
import timber.log.Timber;

final class ContactChatClickListener implements AdapterView.OnItemClickListener {

    private final NewCallContactListActivity activity;

    private final Contact contact;

    ContactChatClickListener(NewCallContactListActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against the phones array as it is now, because the contact may
        // have changed while the list was shown. A negative or out-of-range position only logs a
        // warning and starts nothing.
        if (position >= 0 && contact.getPhones().length > position) {
            activity.startCall(contact.getPhones()[position].getNumber());
        } else {
            Timber.w("Unable to launch 1-2-1 Chat: contact has changed while displaying the dialog.");
        }
    }
}
