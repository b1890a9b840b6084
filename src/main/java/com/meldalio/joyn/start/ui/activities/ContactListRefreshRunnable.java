/*
 * Runnable that, when run, asks the home activity's current page to reload its contacts, and does
 * nothing unless that page is a contact list fragment.
 */
package com.meldalio.joyn.start.ui.activities;

import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragment;

/**
 * Contact list refresh runnable
 */
final class ContactListRefreshRunnable implements Runnable {

    final HomeActivity activity;

    ContactListRefreshRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // getCurrentFragment is called again for the cast, so it must return the same fragment on
        // both calls.
        if (activity.getCurrentFragment() != null && (activity.getCurrentFragment() instanceof ContactListFragment)) {
            ((ContactListFragment) activity.getCurrentFragment()).reloadContacts();
        }
    }
}
