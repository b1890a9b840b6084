/*
 * Adds a tapped phone number of a contact to the new group chat, using the list item's search
 * tokens to skip a number that is already there.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.rcslib.core.api.contacts.Contact;

import java.util.ArrayList;

final class NewGroupChatPhoneClickListener implements AdapterView.OnItemClickListener {
    final NewGroupChatContactListActivity activity;
    final Contact.Phone[] phones;
    final ContactListItem listAdapter;

    NewGroupChatPhoneClickListener(NewGroupChatContactListActivity newGroupChatContactListActivity, Contact.Phone[] phones, ContactListItem contactListItem) {
        this.activity = newGroupChatContactListActivity;
        this.phones = phones;
        this.listAdapter = contactListItem;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The index is used directly, so it must lie within the phones array or an
        // ArrayIndexOutOfBoundsException is thrown.
        Contact.Phone phone = this.phones[i];
        ArrayList<String> searchTokens = this.listAdapter.getSearchTokens();
        // Numbers are compared as strings; a second tap on the same number does nothing.
        if (!searchTokens.contains(phone.getNumber().toString())) {
            searchTokens.add(phone.getNumber().toString());
            this.activity.onPhoneNumberSelected(this.listAdapter, phone.getNumber());
        }
    }
}
