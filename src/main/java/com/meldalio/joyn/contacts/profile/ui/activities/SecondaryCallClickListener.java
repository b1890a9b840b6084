/*
 * Sends taps on the secondary call view to the same onCallClick handler as the primary call
 * button, so both views start a call the same way. DebouncingOnClickListener drops rapid repeat
 * taps.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SecondaryCallClickListener extends DebouncingOnClickListener {
    final ContactProfileActivity_ViewBinding binding;
    final ContactProfileActivity activity;

    SecondaryCallClickListener(ContactProfileActivity_ViewBinding binding, ContactProfileActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View view) {
        activity.onCallClick();
    }
}
