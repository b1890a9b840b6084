/*
 * Paints the contact info area with each color the observed LiveData emits.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

final class ContactBackgroundObserver implements Observer {
    final ContactProfileActivity activity;

    ContactBackgroundObserver(ContactProfileActivity activity) {this.activity = activity;}

    @Override
    public final void onChanged(@Nullable Object value) {
        // The value is unboxed to an ARGB int. A null value is skipped, so the previous background
        // stays.
        Integer color = (Integer) value;
        if (color != null) {
            activity.contactInfoBackground.setBackgroundColor(color);
        }
    }
}
