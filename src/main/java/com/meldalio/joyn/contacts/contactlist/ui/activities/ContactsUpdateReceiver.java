/*
 * Local broadcast receiver, registered by the activity in onResume, that forces the contact loader
 * to reload on the RCS contacts-updated action.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.joyn.R;
import timber.log.Timber;

final class ContactsUpdateReceiver extends BroadcastReceiver {
    final ContactListActivity activity;

    ContactsUpdateReceiver(ContactListActivity arg) {
        super();
        activity = arg;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Timber.d("onReceive: %1$s", intent.getAction());
        // Every action is logged, but only this one triggers the reload.
        if ("com.meldalio.joyn.intent.action.CONTACTS_RCS_UPDATED".equals(intent.getAction())) {
            activity.getSupportLoaderManager().getLoader(R.id.loader_activity_contact_list).forceLoad();
        }
    }
}
