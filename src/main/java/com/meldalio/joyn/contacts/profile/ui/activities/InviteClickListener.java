/*
 * Routes taps on the bound invite view to the activity's onInviteButtonClick.
 * DebouncingOnClickListener swallows repeat taps that land before it re-enables clicks.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class InviteClickListener extends DebouncingOnClickListener {
    final ContactProfileActivity_ViewBinding binding;
    final ContactProfileActivity activity;

    InviteClickListener(ContactProfileActivity_ViewBinding binding, ContactProfileActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View view) {
        activity.onInviteButtonClick();
    }
}
