/*
 * Fans a single contact info value out to three static helpers on ContactProfileActivity, each
 * given the activity explicitly.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;

/**
 * Refreshes the last active line, invite button and actions together from one contact info
 * value.
 */
final class RcsContactInfoObserver implements Observer {
    final ContactProfileActivity activity;

    RcsContactInfoObserver(ContactProfileActivity activity) {this.activity = activity;}

    @Override
    public final void onChanged(@Nullable Object value) {
        // Unlike the other observers, this one does not filter out null. Each helper receives null
        // values as they are and has to handle them.
        RcsContactInfo contactInfo = (RcsContactInfo) value;
        ContactProfileActivity.updateLastActive(activity, contactInfo);
        ContactProfileActivity.updateInviteButton(activity, contactInfo);
        ContactProfileActivity.updateActions(activity, contactInfo);
    }
}
