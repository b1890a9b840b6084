/*
 * Posted by notifyListChanged to call notifyDataSetChanged on the activity's adapter on the UI
 * thread.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

final class NotifyAdapterRunnable implements Runnable {
    final ContactListActivity activity;

    NotifyAdapterRunnable(ContactListActivity arg) {
        super();
        activity = arg;
    }

    @Override
    public final void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
