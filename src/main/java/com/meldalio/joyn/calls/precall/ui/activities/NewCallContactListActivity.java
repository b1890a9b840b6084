/*
 * Contact list for choosing whom to call: a tapped contact either gets a number picker dialog or
 * goes straight to the pre-call launcher, after which the list closes. The base list activity
 * supplies the adapter and search; this subclass sets the start-call title, the list header, an
 * iconified search mode and modal exit animations.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.joyn.common.ui.dialogs.ListDialog;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ui.activities.ContactListActivity;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

/**
 * New call contact list activity
 */
public class NewCallContactListActivity extends ContactListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter.setSendMessageTitle(getString(R.string.contact_list_start_call_to));
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so it replaces the default exit transition.
        getActivity().overridePendingTransition(R.anim.modal_out_back, R.anim.modal_out_front);
    }

    @Override
    protected final int getSearchMode() {
        return SearchMode.ICONIFIED;
    }

    @Override
    protected final String getListHeader() {
        return getString(R.string.contact_list_header_call);
    }

    /**
     * Picks a path by phone count: none does nothing, several open a dialog, and one calls
     * directly. Example: a contact with three numbers gets a dialog with items 0, 1 and 2 in phone
     * order.
     */
    @Override
    protected final void onListItemClick(int position) {
        ContactListItem item = adapter.getContact(position);
        if (item == null) {
            Timber.e("No item found on position: %1$s", position);
            return;
        }
        Contact contact = item.getContact();
        if (contact != null) {
            final int numbers = contact.getPhoneCount();
            if (numbers == 0) {
                return;
            }
            final boolean preferLastname = JoynPreferences.isContactsOrderLastName(getApplicationContext());
            if (numbers > 1) {
                ListDialog.Builder builder = new ListDialog.Builder(NewCallContactListActivity.this).setTitle(contact.getPreferredName(preferLastname))
                        .setOnItemClickListener(new ContactChatClickListener(this, contact));
                for (int i = 0; i < contact.getPhones().length; i++) {
                    Contact.Phone phone = contact.getPhones()[i];
                    String labelString = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), phone.getType(), null);
                    // The item id is the phone's index so the click listener can find the chosen
                    // phone; IM-capable numbers get an indicator icon, others get icon 0.
                    builder.addItem(labelString + ": " + phone.getNumber(), i, true, false, ContactsApi2.isImCapable(phone.getNumber()) ? R.drawable.ic_contact_list_im_indicator : 0);
                }
                builder.create().show();
            } else {
                PhoneNumber number = contact.getPrimaryPhoneNumber();
                if (!number.isEmpty()) {
                    // A local contact that is not a favorite and whose number is not global is
                    // refused with a toast instead of a call.
                    if (contact.isLocal() && !item.isFavorite() && !number.isGlobal()) {
                        Toast.makeText(getApplicationContext(), R.string.contact_list_send_message_to_invalid_number, Toast.LENGTH_LONG).show();
                    } else {
                        startCall(PhoneNumber.parse(number.getNumber()));
                    }
                } else {
                    Timber.d("Contact don't have a primary phone. %1$s", contact);
                }
            }
        }
    }

    /**
     * Launches the call with this activity as the host, then closes the list so back does not
     * return to it.
     */
    void startCall(@NonNull PhoneNumber phoneNumber) {
        new PreCallLauncher.Builder(phoneNumber).setActivity(this).build()
                .startCall();
        finish();
    }
}
