/*
 * Contact picker for starting an IP call. The isIpVideoCall extra chooses between video and audio:
 * it selects the loader variant and the kind of call intent built. A tapped contact with one
 * number is called directly if allowed, while several numbers open a chooser dialog. A started
 * call finishes the activity.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ListDialog;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ContactListLoader;
import com.meldalio.joyn.contacts.contactlist.ui.activities.ContactListActivity;
import com.meldalio.joyn.ipcall.IpCallIntents;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.List;

import timber.log.Timber;

public class NewIpCallContactsListActivity extends ContactListActivity {

    public static Intent createIntent(Context c) {
        Intent i = new Intent(c, NewIpCallContactsListActivity.class);
        // Video is the default here, and every getBooleanExtra read below also falls back to true,
        // so only an explicit false gives audio.
        i.putExtra("isIpVideoCall", true);
        // SINGLE_TOP together with CLEAR_TOP reuses an instance already in the task instead of
        // stacking a second picker.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @Override
    protected String getListHeader() {
        return getString(R.string.contact_list_header_call);
    }

    @Override
    protected int getSearchMode() {
        return SearchMode.ICONIFIED;
    }

    @Override
    protected void onListItemClick(int position) {
        final ContactListItem item = adapter.getContact(position);
        if (item == null) {
            Timber.e("No item found on position: %1$s", position);
            return;
        }

        Contact contact = item.getContact();
        if (contact == null) return;

        // A contact with no phone numbers is ignored without any message to the user.
        if (contact.getPhoneCount() == 0){
            return;
        }

        // Each dialog item gets the number's array index as its value, so ContactItemClickListener
        // can map a choice back to contact.getPhones().
        if (contact.getPhoneCount() > 1) {
            ListDialog.Builder builder = new ListDialog.Builder(this)
                    .setTitle(contact.getPreferredName(JoynPreferences.isContactsOrderLastName(getApplicationContext())))
                    .setOnItemClickListener(new ContactItemClickListener(this, contact));

            for (int i = 0; i < contact.getPhones().length; i++) {
                final Contact.Phone phone = contact.getPhones()[i];
                final String phoneType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),
                        phone.getType(), null);
                // The last argument is the IM indicator icon when the number is IM-capable, and 0
                // (no icon) otherwise.
                builder.addItem(phoneType + ": " + phone.getNumber(), i, true, false,
                        ContactsApi2.isImCapable(phone.getNumber()) ? R.drawable.ic_contact_list_im_indicator : 0);
            }
            builder.create().show();
        }
        else {
            // This branch handles exactly one phone, since the zero and many cases return or
            // branch above.
            final PhoneNumber primary = contact.getPrimaryPhoneNumber();
            if (primary.isEmpty()) {
                Timber.w("Contact don't have a primary phone. %1$s", contact);
                return;
            }
            // Calling is allowed for favorites, non-local contacts or global-format numbers. A
            // local contact with a non-global number gets the invalid-number toast instead.
            if (item.isFavorite() || !contact.isLocal() || primary.isGlobal()) {
                startCallTo(primary);
            }
            else {
                Toast.makeText(getApplicationContext(),
                        R.string.contact_list_send_message_to_invalid_number, Toast.LENGTH_LONG).show();
            }
        }
    }

    void startCallTo(PhoneNumber number) {
        // Unsupported IP video calling returns silently, while a missing network shows a short
        // warning and keeps the picker open.
        if (!RcsSettings.getInstance().isIPVideoCallSupported()) {
            return;
        }

        if (!RcsSettings.getInstance().isIPVideoCallNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.network_warning_video_call),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent callIntent = getIntent().getBooleanExtra("isIpVideoCall", true)
                ? IpCallIntents.createVideoCallIntent(getApplicationContext(), number)
                : IpCallIntents.createAudioCallIntent(getApplicationContext(), number);
        startActivity(callIntent);
        // The picker closes only after a call intent has been launched.
        finish();
    }

    @Override
    protected int getThemeResourceId(int themeId) {
        // Maps theme ids 2, 3 and 4 to light gray, dark and light magenta solid-toolbar styles.
        // Any other id, including unknown ones, falls back to light blue.
        switch (themeId) {
            case 2:
                return R.style.CustomTheme_LightGray_SolidStatusSolidToolbar;
            case 3:
                return R.style.CustomTheme_Dark_SolidStatusSolidToolbar;
            case 4:
                return R.style.CustomTheme_LightMagenta_SolidStatusSolidToolbar;
            default:
                return R.style.CustomTheme_LightBlue_SolidStatusSolidToolbar;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override follows super, so it applies to the close that
        // super.onBackPressed started.
        getActivity().overridePendingTransition(R.anim.modal_out_back, R.anim.modal_out_front);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the adapter's send-message entry, since this list only starts calls.
        adapter.setShowSendMessageEntry(false);
    }

    @Override
    public Loader<List<ContactListItem>> onCreateLoader(int id, Bundle args) {
        if (R.id.loader_activity_contact_list == id) {
            // Only the contact-list loader id gets the IP-call loader, which is filtered for video
            // or audio by the same extra. Other ids go to the parent.
            return ContactListLoader.forIpCall(this, getIntent().getBooleanExtra("isIpVideoCall", true));
        }
        return super.onCreateLoader(id, args);
    }
}
