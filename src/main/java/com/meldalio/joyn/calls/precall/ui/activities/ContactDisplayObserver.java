/*
 * Fills in the contact header each time the observed contact changes. When there is a contact, it
 * shows the preferred name in normal style and loads the contact picture, and PhotoLoadCallback
 * sets the photo's visibility when loading ends. When there is none, it shows a display name
 * looked up for the view model's phone number and hides the photo. In both cases the options menu
 * is invalidated afterwards.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.arch.lifecycle.Observer;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.View;

import com.squareup.picasso.Callback;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

final class ContactDisplayObserver implements Observer {

    final PreCallActivity activity;

    ContactDisplayObserver(PreCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(@Nullable Object value) {
        Contact contact = (Contact) value;
        if (contact == null) {
            PhoneNumber phoneNumber = activity.viewModel.requirePhoneNumber();
            String displayFallbackName = activity.contactApi.getDisplayName(phoneNumber);
            // The fallback is set in italic only when it differs from the raw number string. When
            // it equals the number, the typeface is left as it was.
            if (!displayFallbackName.equals(phoneNumber.getNumber())) {
                activity.displayNameView.setTypeface(activity.displayNameView.getTypeface(), Typeface.ITALIC);
            }

            activity.displayNameView.setText(displayFallbackName);
            activity.profilePhoto.setVisibility(View.GONE);
        } else {
            // The name order follows the user's last-name-first contacts preference.
            activity.displayNameView.setText(contact.getPreferredName(JoynPreferences.isContactsOrderLastName(activity.getApplicationContext())));
            activity.displayNameView.setTypeface(Typeface.create(activity.displayNameView.getTypeface(), Typeface.NORMAL));
            Callback callback = new PhotoLoadCallback(this);
            activity.profilePhoto.loadContactPictureWithCallback(contact.getId(), callback, true);
        }
        activity.supportInvalidateOptionsMenu();
    }
}
