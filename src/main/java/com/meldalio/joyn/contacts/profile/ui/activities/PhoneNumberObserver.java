/*
 * Hands each non-null phone number it observes to both view models. The blacklist model recomputes
 * the blocked state for the number, and the profile model receives it through postPhoneNumber.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

final class PhoneNumberObserver implements Observer {
    final ContactProfileActivity activity;

    PhoneNumberObserver(ContactProfileActivity activity) {this.activity = activity;}

    @Override
    public final void onChanged(@Nullable Object value) {
        PhoneNumber number = (PhoneNumber) value;
        if (number != null) {
            activity.blacklistViewModel.updateContact(number);
            activity.profileViewModel.postPhoneNumber(number);
        }
    }
}
