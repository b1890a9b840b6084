/*
 * Handles a tap on a row of the share page's contact list by asking the user to confirm sharing
 * that contact. It reads the tapped item from the fragment's adapter and works out a display name.
 * When the host is a one-to-one chat, the prompt names that chat. It then shows a two-button
 * dialog whose answer goes to ContactShareConfirmListener.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivity;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.StringUtils2;

final class ContactListItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Package-visible so ContactShareConfirmListener can reach the fragment, its activity and its
     * search item through this listener.
     */
    final ContactShareFragment fragment;

    ContactListItemClickListener(ContactShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactListItem contact = (ContactListItem) this.fragment.adapter.getItem(position);

        // Rows without an item or without a contact are ignored, because both the name lookup and
        // the later contact id need the contact.
        if (contact == null) {
            return;
        }
        if (contact.getContact() == null) {
            return;
        }
        // The name order (last name first or not) follows the user's contact-order preference for
        // this context.
        String contactName = contact.getContact().getPreferredName(JoynPreferences.isContactsOrderLastName(this.fragment.getContext()));

        // A blank display name falls back to the name known for the contact's number.
        if (StringUtils2.isBlank(contactName)) {
            contactName = RcsApplication.getRcsComponent().getContactsService().getDisplayName(contact.getContact().getPrimaryPhoneNumber());
        }

        String chatName = null;

        // Any other host activity leaves chatName null, which selects the group-chat wording
        // below.
        if (this.fragment.getActivity() instanceof ChatOne2OneActivity) {
            chatName = ((ChatOne2OneActivity) this.fragment.getActivity()).getChatDisplayName();
        }

        String subtitle;
        // A blank chat name, such as an empty string, is treated like a missing one and also falls
        // back to the group-chat text.
        if (!StringUtils2.isBlank(chatName)) {
            subtitle = this.fragment.getString(R.string.contact_list_vcard_confirmation, contactName, chatName);
        } else {
            subtitle = this.fragment.getString(R.string.contact_list_vcard_confirmation_to_group_chat, contactName);
        }

        (new ConfirmDialog.Builder(this.fragment.getContext())).setTitle(R.string.contact_list_vcard_confirmation_title).setSubtitle(subtitle).setButtonOneText(R.string.contact_list_vcard_confirmation_ok).setButtonTwoText(R.string.contact_list_vcard_confirmation_cancel).setListener(new ContactShareConfirmListener(this, contact)).create().show();
    }

}
