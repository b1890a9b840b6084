/*
 * Handles a tap on one of a contact's phone numbers and opens a one-to-one chat with it through
 * the activity, using the list item the dialog was built for.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.rcslib.core.api.contacts.Contact;
import timber.log.Timber;

final class NewChatContactItemClickListener implements AdapterView.OnItemClickListener {
    final NewChatContactListActivity activity;
    final Contact contact;
    final ContactListItem contactListAdapter;

    NewChatContactItemClickListener(NewChatContactListActivity newChatContactListActivity, Contact contact, ContactListItem contactListItem) {
        this.activity = newChatContactListActivity;
        this.contact = contact;
        this.contactListAdapter = contactListItem;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The index is checked against the contact's current phones; with two numbers, i=2 is
        // rejected and only logged.
        if (i < 0 || this.contact.getPhones().length <= i) {
            Timber.w("Unable to launch 1-2-1 Chat: contact has changed while displaying the dialog.");
        } else {
            this.activity.onPhoneNumberSelected(this.contact.getPhones()[i].getNumber(), this.contactListAdapter);
        }
    }
}
