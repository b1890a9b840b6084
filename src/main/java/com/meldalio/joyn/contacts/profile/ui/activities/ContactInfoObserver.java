/*
 * Updates the profile header whenever the observed contact changes. With no contact, it shows a
 * display name looked up for the current phone number and hides the photo. Otherwise it shows the
 * contact's preferred name and starts a picture load, leaving photo visibility to
 * PhotoLoadCallback. In both cases the options menu is rebuilt at the end so it reflects the new
 * state.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.arch.lifecycle.Observer;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.View;

import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

final class ContactInfoObserver implements Observer {
    final ContactProfileActivity activity;

    ContactInfoObserver(ContactProfileActivity activity) {this.activity = activity;}

    @Override
    public final void onChanged(@Nullable Object contact) {
        if (contact == null) {
            // The number is read synchronously from profileViewModel. Both getDisplayName and the
            // getNumber comparison below need it to already hold a value.
            PhoneNumber phoneNumber = activity.profileViewModel.getPhoneNumber().getValue();
            String phoneNumberDisplayName = activity.contactsApi.getDisplayName(phoneNumber);

            // Italic marks a looked-up name that differs from the bare digits. When getDisplayName
            // just returns the number itself, the current typeface is left as it is.
            if (!phoneNumberDisplayName.equals(phoneNumber.getNumber())) {
                activity.displayNameView.setTypeface(activity.displayNameView.getTypeface(), Typeface.ITALIC);
            }

            activity.displayNameView.setText(phoneNumberDisplayName);
            activity.profilePhoto.setVisibility(View.GONE);
        } else {
            activity.displayNameView.setText(((Contact) contact)
                    .getPreferredName(JoynPreferences.isContactsOrderLastName(activity.getApplicationContext())));
            // Typeface.create with NORMAL clears an italic style left by an earlier null-contact
            // pass.
            activity.displayNameView.setTypeface(Typeface.create(activity.displayNameView.getTypeface(), Typeface.NORMAL));
            activity.profilePhoto.loadContactPictureWithCallback(((Contact) contact).getId(), new PhotoLoadCallback(this), true);
        }
        activity.supportInvalidateOptionsMenu();
    }
}
